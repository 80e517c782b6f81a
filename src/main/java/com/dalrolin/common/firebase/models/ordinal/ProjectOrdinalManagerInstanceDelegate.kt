/*
 * Looks up stored ordinals for groups of instances shown together, and converts entries to and
 * from their JSON form. A key is built from instances and their parent, then matched against the
 * entry list. Each lookup that takes a key keeps only entries under the same parent instance, then
 * picks the one with the latest updated time. Identity matching needs equal sets of task and
 * schedule date-time. Similarity matching needs only one shared instance date and time. The recent
 * lookup ignores the key. The delegate only reads the list it is given.
 */
package com.dalrolin.common.firebase.models.ordinal

import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceEntryJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceKeyEntryJson
import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.records.InstanceRecord
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.TaskKey

/**
 * ordinalEntries is read anew on each lookup, so entries later added to the backing list are seen.
 */
class ProjectOrdinalManagerInstanceDelegate(private val ordinalEntries: List<OrdinalEntry>) {

    /**
     * An entry for the same instances (by task and schedule date-time) under the same parent; the
     * newest wins.
     */
    fun getIdentityValue(key: Key) = ordinalEntries.filter {
        // Sets of task infos must be equal, so an entry made for more or fewer instances doesn't
        // match; a null parent only matches a null parent.
        it.key.parentInstanceKey == key.parentInstanceKey && it.key.taskInfos == key.taskInfos
    }
            .maxByOrNull { it.value.updated }
            ?.value

    /**
     * An entry under the same parent that shares any instance date and time with the key.
     */
    fun getSimilarityOrdinal(key: Key): Ordinal? {
        // Entries keyed by weekday give no date-time pairs, so they never match here; a key with
        // only weekday entries matches nothing.
        val dateTimePairs = key.instanceDateTimePairs

        return ordinalEntries.filter {
            // For example, a key at date D 9:00 matches an entry holding D 9:00 and D 10:00, even
            // when their tasks differ.
            it.key.parentInstanceKey == key.parentInstanceKey && it.key.instanceDateTimePairs.intersect(dateTimePairs).isNotEmpty()
        }
                .maxByOrNull { it.value.updated }
                ?.value
                ?.ordinal
    }

    /**
     * Newest entry in the whole list, whatever its parent or instances; null when the list is
     * empty.
     */
    fun getRecentOrdinal() = ordinalEntries.maxByOrNull { it.value.updated }?.value?.ordinal

    /**
     * Keys compare by value; keyEntries is a set, so order and duplicates don't matter.
     */
    data class Key(val keyEntries: Set<KeyEntry>, val parentInstanceKey: InstanceKey?) {

        /**
         * Each entry records the instance's task and schedule date-time, together with its
         * instance date and time, which need not equal the schedule date-time.
         */
        constructor(instances: List<Instance>, parentInstance: Instance?) : this(
                instances.map {
                    KeyEntry(
                            TaskInfo(it.task.taskKey, it.scheduleDateTime.toDateTimePair()),
                            DateOrDayOfWeek.Date(it.instanceDate),
                            it.instanceTime.timePair,
                    )
                }.toSet(),
                parentInstance?.instanceKey,
        )

        /**
         * Task and schedule date-time only, without where the instances now fall; used for
         * identity matching.
         */
        val taskInfos get() = keyEntries.map { it.taskInfo }.toSet()

        /**
         * Only date-based entries give pairs; weekday entries are dropped.
         */
        val instanceDateTimePairs get() = keyEntries.mapNotNull { entry -> entry.instanceDateOrDayOfWeek.date?.let { DateTimePair(it, entry.instanceTimePair) } }.toSet()
    }

    /**
     * Keys built from instances always hold a Date here; a DayOfWeek only comes in through
     * fromJson.
     */
    data class KeyEntry(val taskInfo: TaskInfo, val instanceDateOrDayOfWeek: DateOrDayOfWeek, val instanceTimePair: TimePair)

    data class TaskInfo(val taskKey: TaskKey, val scheduleDateTimePair: DateTimePair)

    /**
     * Pairs a key with its ordinal and the time it was set.
     */
    data class OrdinalEntry(val key: Key, val value: Value) {

        /**
         * The ordinal is stored as a string and the update time as its long value.
         */
        fun toJson() = ProjectOrdinalInstanceEntryJson(
                key.keyEntries.map {
                    ProjectOrdinalInstanceKeyEntryJson(
                            ProjectOrdinalInstanceKeyEntryJson.TaskInfoJson(it.taskInfo.taskKey.toJson(), it.taskInfo.scheduleDateTimePair.toJson()),
                            it.instanceDateOrDayOfWeek.toJson(),
                            it.instanceTimePair.toJsonTime().toJson(),
                    )
                },
                value.ordinal.toString(),
                value.updated.long,
                key.parentInstanceKey?.let { InstanceJson.ParentJson(it.taskKey.taskId, InstanceRecord.scheduleKeyToString(it.instanceScheduleKey)) },
        )

        companion object {

            // Reverses toJson; key entries that repeat in the JSON collapse into one in the set.
            fun fromJson(json: ProjectOrdinalInstanceEntryJson) = OrdinalEntry(
                    Key(
                            json.keyEntries.map {
                                KeyEntry(
                                        TaskInfo(TaskKey.fromJson(it.taskInfoJson.taskKey), DateTimePair.fromJson(it.taskInfoJson.scheduleDateTimePair)),
                                        DateOrDayOfWeek.fromJson(it.instanceDateOrDayOfWeek),
                                        JsonTime.fromJson(it.instanceTime).toTimePair(),
                                )
                            }.toSet(),
                            json.parentJson?.let { InstanceKey(TaskKey(it.taskId), InstanceRecord.stringToScheduleKey(it.scheduleKey)) },
                    ),
                    Value(Ordinal.fromJson(json.ordinal), ExactTimeStamp.Local(json.updated)),
            )
        }
    }

    /**
     * updated decides which entry wins when several match.
     */
    data class Value(val ordinal: Ordinal, val updated: ExactTimeStamp.Local)
}
