package com.dalrolin.common.firebase.models.taskhierarchy

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.models.task.TaskParentEntry
import com.dalrolin.common.firebase.records.taskhierarchy.TaskHierarchyRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.TaskHierarchyKey

/**
 * Puts childTask under a parent task; stored in the child's record.
 */
class TaskHierarchy(val childTask: Task, private val taskHierarchyRecord: TaskHierarchyRecord) : TaskParentEntry {

    /**
     * The key nests under the child's task key, since the record is stored in the child.
     */
    val taskHierarchyKey get() = TaskHierarchyKey.Nested(childTask.taskKey, taskHierarchyRecord.id)

    val parentTaskKey get() = taskHierarchyRecord.parentTaskKey

    /**
     * Throws if the parent task isn't loaded.
     */
    val parentTask get() = checkNotNull(childTask.parent.getTaskIfPresent(parentTaskKey))

    // the child's own project, if it is not in its parent's
    val projectKey get() = taskHierarchyRecord.projectKey

    /**
     * A null end time means the hierarchy is current.
     */
    override val endExactTimeStamp get() = taskHierarchyRecord.endTime?.let { ExactTimeStamp.Local(it) }

    fun delete() {
        // The record is only marked for deletion and goes at the next save. The child's instances
        // still work out their parent again.
        taskHierarchyRecord.delete()
        childTask.invalidateParentInstances()
    }
}
