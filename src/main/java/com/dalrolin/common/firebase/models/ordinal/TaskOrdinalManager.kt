/*
 * Stores the ordinal entries of one task and decides which ordinal an instance of that task sorts
 * by. Each entry pairs a key (schedule date-time, instance date or day of week, instance time, and
 * whether it was set inside a project) with an ordinal and the time it was updated. getMixedData
 * builds a SearchKey from the instance and compares this task's entries with those of a shared
 * project's ordinal manager, then falls back in a fixed order. It also returns the invalidatable
 * managers whose invalidation makes that answer stale. setData appends entries, and the nested
 * Entry, Key and Value types convert to and from TaskJson.OrdinalEntry.
 */
package com.dalrolin.common.firebase.models.ordinal

import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.cache.ClearableInvalidatableManager
import com.dalrolin.common.firebase.models.cache.InvalidatableManager
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager.MixedOrdinal.FromInstance
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager.MixedOrdinal.FromProject
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.Ordinal

/**
 * Every lookup reads entries, and setData appends to it. addEntry receives each new entry right
 * after it is appended.
 */
class TaskOrdinalManager(
        private val task: Task,
        private val entries: MutableList<Entry>,
        private val addEntry: (Entry) -> Unit
) {

    /**
     * It is invalidated on every setData call and is always the first manager returned by
     * getMixedData.
     */
    private val invalidatableManager = ClearableInvalidatableManager()

    /**
     * groupedOnly drops entries split from the project, and excludeSetInsideProject drops entries
     * whose key was set inside the project. With both false, the list itself is returned rather
     * than a filtered copy.
     */
    private fun getEntries(groupedOnly: Boolean, excludeSetInsideProject: Boolean) = entries.let {
        if (groupedOnly) {
            it.filter { !it.value.data.splitFromProject }
        } else {
            it
        }
    }.let {
        if (excludeSetInsideProject) {
            it.filter { !it.key.setInsideProject }
        } else {
            it
        }
    }

    // Prefers the most recently updated exact match; otherwise falls back through similarity and recency,
    // and finally to the task's own ordinal.
    fun getMixedData(instance: Instance): Pair<MixedOrdinal, List<InvalidatableManager>> {
        // Each Result holds a timestamp and a deferred builder, so the project branch's fallback
        // lookups run only if that branch wins.
        class Result(
                val updated: ExactTimeStamp.Local,
                val getPair: () -> Pair<MixedOrdinal, List<InvalidatableManager>>
        )

        val searchKey = SearchKey(instance)

        val invalidatableManagers = mutableListOf<InvalidatableManager>(
                invalidatableManager,
                task.projectCache.invalidatableManager,
                instance.parentInstanceCache.invalidatableManager
        )

        // If the project is not shared, this is null, so every getMixedDataFromProject call
        // returns null and only this task's entries are used.
        val project = task.project as? SharedProject

        project?.let { invalidatableManagers += it.projectOrdinalManager.invalidatableManager }

        // An exact match compares scheduleDateTimePair across all entries, including those set
        // inside the project.
        val directData = getIdentityValue(searchKey, false)?.let {
            Result(it.updated) { Pair(FromInstance(it.data), invalidatableManagers) }
        }

        fun <T> getMixedDataFromProject(selector: ProjectOrdinalManager.(ProjectOrdinalManagerInstanceDelegate.Key) -> T) = project?.let { project ->
            project.projectOrdinalManager.let {
                // The project lookup key is a one-element list of this instance plus its parent
                // instance.
                selector(it, ProjectOrdinalManagerInstanceDelegate.Key(listOf(instance), instance.parentInstance))
            }
        }

        // The project's ordinal becomes the standalone ordinal. The grouped ordinal comes only
        // from grouped entries (splitFromProject false) or the task ordinal, so the check in
        // FromProject holds.
        val projectData = getMixedDataFromProject { getIdentityValueTaskHelper(it) }?.let { ordinalData ->
            Result(ordinalData.updated) {
                Pair(
                        FromProject(
                                ordinalData.ordinal,
                                getSimilarityData(searchKey, true, false)
                                        ?: getRecentData(true, false) ?: getTaskData()
                        ),
                        invalidatableManagers
                )
            }
        }

        // The later update wins. For example, a direct match at 100 and a project match at 200
        // give the project result. On a tie, maxByOrNull keeps the first element, which is the
        // direct match.
        val mixedDataResult = listOfNotNull(directData, projectData).maxByOrNull { it.updated }
        if (mixedDataResult != null) {
            return mixedDataResult.getPair()
        }

        // Without any exact match, a similarity match in this task's entries outranks any project
        // similarity match.
        getSimilarityData(searchKey, false, false)?.let { return Pair(FromInstance(it), invalidatableManagers) }

        getMixedDataFromProject { getSimilarityOrdinalTaskHelper(it) }?.let { similarityOrdinal ->
            return Pair(
                    FromProject(
                            similarityOrdinal,
                            getRecentData(true, false) ?: getTaskData()
                    ),
                    invalidatableManagers
            )
        }

        // The newest entry of any kind is the last local fallback before the project's most recent
        // ordinal.
        getRecentData(false, false)?.let { return Pair(FromInstance(it), invalidatableManagers) }

        getMixedDataFromProject { getRecentOrdinalTaskHelper() }?.let { recentOrdinal ->
            return Pair(
                    FromProject(
                            recentOrdinal,
                            getRecentData(true, false) ?: getTaskData()
                    ),
                    invalidatableManagers
            )
        }

        // When nothing matched anywhere, the result is the task's own ordinal, not split from the
        // project.
        return Pair(FromInstance(getTaskData()), invalidatableManagers)
    }

    fun getTaskData() = Value.Data(task.ordinal, false)

    /**
     * Matchers are tried in list order. The sequence is lazy, so once one matcher hits, the later
     * ones are never evaluated.
     */
    private fun match(matchers: List<Matcher<*>>, searchKey: SearchKey): Value.Data? = matchers
            .asSequence()
            .mapNotNull { it.match(searchKey) }
            .firstOrNull()
            ?.data

    /**
     * Unlike the other lookups, this returns the whole Value so that getMixedData can compare its
     * updated time.
     */
    fun getIdentityValue(searchKey: SearchKey, excludeSetInsideProject: Boolean) = Matcher(false, excludeSetInsideProject) { it.scheduleDateTimePair }.match(searchKey)

    /**
     * Matchers run from most to least specific: full date and time, resolved timestamp, time pair
     * alone, then hour and minute. A key with no date skips the first two because their selector
     * returns null.
     */
    fun getSimilarityData(searchKey: SearchKey, groupedOnly: Boolean, excludeSetInsideProject: Boolean) = match(
            listOf(
                    Matcher(groupedOnly, excludeSetInsideProject) { it.instanceDateTimePair },
                    Matcher(groupedOnly, excludeSetInsideProject) { it.getInstanceTimeStamp(task) },
                    Matcher(groupedOnly, excludeSetInsideProject) { it.instanceTimePair },
                    Matcher(groupedOnly, excludeSetInsideProject) { it.getInstanceHourMinute(task) }
            ),
            searchKey
    )

    fun getRecentData(groupedOnly: Boolean, excludeSetInsideProject: Boolean): Value.Data? {
        // With no entries left after filtering, this returns null.
        return getEntries(groupedOnly, excludeSetInsideProject).maxByOrNull { it.value.updated }?.value?.data
    }

    fun setData(key: Key, data: Value.Data, now: ExactTimeStamp.Local) {
        // A single entry cannot be both set inside the project and split from it.
        check(!(key.setInsideProject && data.splitFromProject))

        // Entries are only ever appended, so older entries with the same key stay. Lookups pick
        // the newest by updated time.
        Entry(key, Value(now, data)).also {
            entries += it
            addEntry(it)
        }

        invalidatableManager.invalidate()
    }

    interface KeyProperties {
        val scheduleDateTimePair: DateTimePair?
        val instanceDateOrDayOfWeek: DateOrDayOfWeek
        /**
         * This is null when instanceDateOrDayOfWeek carries no date.
         */
        val instanceDateTimePair: DateTimePair?
            get() = instanceDateOrDayOfWeek.date?.let { DateTimePair(it, instanceTimePair) }
        val instanceTimePair: TimePair

        /**
         * The time pair is resolved through the task's custom time provider, passing the day of
         * week, so custom times can give different hours on different days.
         */
        fun getInstanceHourMinute(task: Task) = instanceTimePair.let {
            task.customTimeProvider
                    .getTime(it)
                    .getHourMinute(instanceDateOrDayOfWeek.dayOfWeek)
        }

        fun getInstanceTimeStamp(task: Task) = instanceDateOrDayOfWeek
                .date
                ?.let { TimeStamp(it, getInstanceHourMinute(task)) }
    }

    /**
     * Finds the newest entry whose selected aspect equals the search key's, after the filters from
     * getEntries.
     */
    private inner class Matcher<T>(
            private val groupedOnly: Boolean,
            private val excludeSetInsideProject: Boolean,
            private val aspectSelector: (KeyProperties) -> T?
    ) {

        private fun toMatchElement(keyProperties: KeyProperties) = aspectSelector(keyProperties)

        fun match(searchKey: SearchKey): Value? {
            // If the search key's aspect is null, there is no match at all, even against entries
            // whose aspect is also null.
            val matchElement = toMatchElement(searchKey) ?: return null
            return getEntries(groupedOnly, excludeSetInsideProject).filter { toMatchElement(it.key) == matchElement }.maxByOrNull { it.value.updated }?.value
        }
    }

    /**
     * A lookup-only key that has no setInsideProject flag.
     */
    class SearchKey(
            override val scheduleDateTimePair: DateTimePair?,
            override val instanceDateOrDayOfWeek: DateOrDayOfWeek,
            override val instanceTimePair: TimePair
    ) : KeyProperties {

        constructor(instance: Instance) : this(
                instance.scheduleDateTime.toDateTimePair(),
                DateOrDayOfWeek.Date(instance.instanceDate),
                instance.instanceTime.timePair
        )
    }

    /**
     * This is the stored form of a key. As a data class, it compares all four fields, including
     * setInsideProject.
     */
    data class Key(
            override val scheduleDateTimePair: DateTimePair?,
            override val instanceDateOrDayOfWeek: DateOrDayOfWeek,
            override val instanceTimePair: TimePair,
            val setInsideProject: Boolean
    ) : KeyProperties {

        /**
         * The schedule pair comes from the instance key, while the instance date and time come
         * from the given pair, which may differ from the schedule.
         */
        constructor(
                instanceKey: InstanceKey,
                instanceDateTimePair: DateTimePair,
                setInsideProject: Boolean
        ) : this(
                instanceKey.instanceScheduleKey.toDateTimePair(),
                DateOrDayOfWeek.Date(instanceDateTimePair.date),
                instanceDateTimePair.timePair,
                setInsideProject
        )

        constructor(instance: Instance, setInsideProject: Boolean) : this(
                instance.scheduleDateTime.toDateTimePair(),
                DateOrDayOfWeek.Date(instance.instanceDate),
                instance.instanceTime.timePair,
                setInsideProject
        )

        companion object {

            fun fromJson(json: TaskJson.OrdinalEntry) = Key(
                    json.scheduleDateTimePairJson?.let { DateTimePair.fromJson(it) },
                    DateOrDayOfWeek.fromJson(json.instanceDateOrDayOfWeek),
                    JsonTime.fromJson(json.instanceTime).toTimePair(),
                    json.setInsideProject
            )
        }
    }

    data class Entry(
            val key: Key,
            val value: Value
    ) {

        /**
         * The ordinal is written as a string and the updated time as a long, and fromJson reads
         * both back.
         */
        fun toJson() = TaskJson.OrdinalEntry(
                key.scheduleDateTimePair?.toJson(),
                key.instanceDateOrDayOfWeek.toJson(),
                key.instanceTimePair.toJsonTime().toJson(),
                value.updated.long,
                value.data.ordinal.toString(),
                value.data.splitFromProject,
                key.setInsideProject
        )

        companion object {

            fun fromJson(json: TaskJson.OrdinalEntry) = Entry(Key.fromJson(json), Value.fromJson(json))
        }
    }

    data class Value(
            val updated: ExactTimeStamp.Local,
            val data: Data
    ) {

        data class Data(val ordinal: Ordinal, val splitFromProject: Boolean) {

            companion object {

                fun fromJson(json: TaskJson.OrdinalEntry) = Data(Ordinal.fromJson(json.ordinal), json.splitFromProject)
            }
        }

        companion object {

            fun fromJson(json: TaskJson.OrdinalEntry) = Value(ExactTimeStamp.Local(json.updated), Data.fromJson(json))
        }
    }

    /**
     * The standalone ordinal sorts the instance on its own, and the grouped ordinal sorts it
     * inside a project group.
     */
    sealed interface MixedOrdinal {

        val standaloneOrdinal: Ordinal
        val groupedOrdinal: Ordinal
        val splitFromProject: Boolean

        /**
         * Both ordinals are the same value taken from this task's data.
         */
        class FromInstance(data: Value.Data) : MixedOrdinal {

            override val standaloneOrdinal = data.ordinal
            override val groupedOrdinal = data.ordinal
            override val splitFromProject: Boolean = data.splitFromProject
        }

        class FromProject(
                override val standaloneOrdinal: Ordinal,
                groupedOrdinalData: Value.Data
        ) : MixedOrdinal {

            /**
             * A grouped ordinal must not come from an entry split from the project.
             */
            init {
                check(!groupedOrdinalData.splitFromProject)
            }

            override val groupedOrdinal = groupedOrdinalData.ordinal
            /**
             * This is false because the grouped data has just been checked to not be split.
             */
            override val splitFromProject: Boolean = false
        }
    }
}
