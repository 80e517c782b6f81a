/*
 * Wraps one task hierarchy stored under its owning task record, reading start values straight from
 * the JSON and routing edits to end values and project key through committer delegates. Its path,
 * id and removal all depend on the task record passed in, and the two secondary constructors pick
 * whether the record counts as new.
 */
package com.dalrolin.common.firebase.records.taskhierarchy

import com.dalrolin.common.firebase.json.taskhierarchies.TaskHierarchyJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskHierarchyId
import com.dalrolin.common.utils.TaskKey

class TaskHierarchyRecord(
    isNew: Boolean,
    val id: TaskHierarchyId,
    private val taskRecord: TaskRecord,
    override val createObject: TaskHierarchyJson
) : RemoteRecord(isNew) {

    companion object {
        const val TASK_HIERARCHIES = "taskHierarchies"
    }

    constructor(
        id: TaskHierarchyId,
        taskRecord: TaskRecord,
        taskHierarchyJson: TaskHierarchyJson
    ) : this(false, id, taskRecord, taskHierarchyJson)

    /**
     * Builds a new record (isNew = true) with a fresh id from the task record, whereas the
     * three-argument form wraps an existing one (isNew = false).
     */
    constructor(
        taskRecord: TaskRecord,
        taskHierarchyJson: TaskHierarchyJson
    ) : this(true, taskRecord.newTaskHierarchyRecordId(), taskRecord, taskHierarchyJson)

    /**
     * Nests under the task's path; for a task key "t/1" and id "h2" this gives
     * "t/1/taskHierarchies/h2".
     */
    override val key get() = "${taskRecord.key}/$TASK_HIERARCHIES/$id"

    val startTime get() = createObject.startTime

    val startTimeOffset get() = createObject.startTimeOffset

    var endTime: Long? by Committer(createObject::endTime)

    var endTimeOffset: Double? by Committer(createObject::endTimeOffset)

    /**
     * Converts on read via ProjectKey.fromJson and on write via toJson, with null passing through
     * unchanged both ways.
     */
    var projectKey: ProjectKey<*>? by LazyMappingCommitter(createObject::projectKey, { it?.let(ProjectKey.Companion::fromJson) }, { it?.toJson() })

    override fun deleteFromParent() {
        // The removal runs first, then check throws IllegalStateException if no entry for id
        // existed or it held a different record.
        check(taskRecord.taskHierarchyRecords.remove(id) == this)
    }

    /**
     * Copied once at construction, unlike startTime, which reads createObject on every access.
     */
    val parentTaskId = createObject.parentTaskId

    val parentTaskKey by lazy { TaskKey(parentTaskId) }
}
