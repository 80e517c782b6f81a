/*
 * One stored instance of a task, kept under instances in the task's record. Its done, hidden,
 * date, time and parent values are read from and written through its InstanceJson, and each change
 * is queued for the next save. Date, time and parent are parsed from JSON only on first read. The
 * companion turns a schedule key into the string used in the path and in parent references, and
 * back.
 */
package com.dalrolin.common.firebase.records

import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.TaskKey

class InstanceRecord(
        isNew: Boolean,
        private val taskRecord: TaskRecord,
        override val createObject: InstanceJson,
        val instanceScheduleKey: InstanceScheduleKey,
        private val scheduleKeyString: String,
) : RemoteRecord(isNew) {

    companion object {

        /**
         * The form is "date_time", as Date and JsonTime write them; neither holds a character
         * that a database key refuses, and a date holds no '_'.
         */
        fun scheduleKeyToString(instanceScheduleKey: InstanceScheduleKey) =
                instanceScheduleKey.scheduleDate.toJson() + "_" + instanceScheduleKey.scheduleTimePair.toJsonTime().toJson()

        /**
         * Splits at the first '_' only, so the time part keeps any '_' of its own. A key with no
         * '_' throws when destructured.
         */
        fun stringToScheduleKey(key: String) = key.split('_', limit = 2).let { (date, time) ->
            InstanceScheduleKey(Date.fromJson(date), JsonTime.fromJson(time).toTimePair())
        }
    }

    override val key get() = "${taskRecord.key}/instances/$scheduleKeyString"

    var done by Committer(createObject::done)

    var doneOffset by Committer(createObject::doneOffset)

    var hidden by Committer(createObject::hidden)

    var instanceDate by LazyMappingCommitter(createObject::instanceDate, { it?.let(Date::fromJson) }, { it?.toJson() })

    var instanceJsonTime by LazyMappingCommitter(createObject::instanceTime, { it?.let(JsonTime::fromJson) }, { it?.toJson() })

    val instanceCustomTimeKey get() = instanceJsonTime?.toTimePair()?.customTimeKey

    /**
     * The parent is stored as a task id plus the same schedule key string used in record paths.
     */
    var parentInstanceKey by LazyMappingCommitter(
            createObject::parentJson,
            { it?.let { InstanceKey(TaskKey(it.taskId), stringToScheduleKey(it.scheduleKey)) } },
            { it?.let { InstanceJson.ParentJson(it.taskKey.taskId, scheduleKeyToString(it.instanceScheduleKey)) } },
    )

    /**
     * Fails if the task's map held a different record for this key.
     */
    override fun deleteFromParent() = check(taskRecord.instanceRecords.remove(instanceScheduleKey) == this)
}
