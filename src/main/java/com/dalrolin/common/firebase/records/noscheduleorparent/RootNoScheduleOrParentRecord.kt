/*
 * A task's entry placing it in a project with neither schedule nor parent, kept under
 * noScheduleOrParent in the task's record.
 */
package com.dalrolin.common.firebase.records.noscheduleorparent

import com.dalrolin.common.firebase.json.noscheduleorparent.NoScheduleOrParentJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.task.TaskRecord

class RootNoScheduleOrParentRecord(
        private val taskRecord: TaskRecord,
        override val createObject: NoScheduleOrParentJson,
        val id: String,
        isNew: Boolean,
) : RemoteRecord(isNew) {

    override val key get() = "${taskRecord.key}/noScheduleOrParent/$id"

    /**
     * Removes itself from the task's map; fails if another record held this id.
     */
    override fun deleteFromParent() = check(taskRecord.noScheduleOrParentRecords.remove(id) == this)
}
