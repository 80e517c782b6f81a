/*
 * Builds each new id's parent path from the node names below and a parent key, then asks the
 * subclass for an id under that path. Schedule, task hierarchy and custom time ids come back
 * wrapped in their typed ids; the rest stay plain Strings.
 */
package com.dalrolin.common.firebase

import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleId
import com.dalrolin.common.utils.TaskHierarchyId
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey

/**
 * Hands out new record ids, each unique under its parent path in the database.
 */
abstract class DatabaseWrapper {

    companion object {

        const val TASKS = "tasks"
        const val RECORDS = "records"
        const val PRIVATE_PROJECTS = "privateProjects"
        const val USERS = "users"
    }

    /**
     * path is slash-separated, for example tasks/<taskId>/schedules.
     */
    protected abstract fun getNewId(path: String): String

    fun newRootTaskRecordId() = getNewId(TASKS)

    fun newRootTaskNoScheduleOrParentRecordId(taskId: String) = getNewId("$TASKS/$taskId/noScheduleOrParent")

    fun newRootTaskScheduleRecordId(taskId: String) = ScheduleId(getNewId("$TASKS/$taskId/schedules"))

    fun newRootTaskNestedTaskHierarchyRecordId(taskId: String) = TaskHierarchyId(getNewId("$TASKS/$taskId/taskHierarchies"))

    /**
     * Only shared projects have these maps, under records/<key>/projectJson. The name matches
     * ordinalEntries2 in SharedProjectJson.
     */
    fun newProjectInstanceOrdinalEntryId(projectKey: ProjectKey.Shared) =
            getNewId("$RECORDS/${projectKey.key}/projectJson/ordinalEntries2")

    fun newProjectTaskOrdinalEntryId(projectKey: ProjectKey.Shared) =
            getNewId("$RECORDS/${projectKey.key}/projectJson/taskOrdinalEntries")

    /**
     * Only the key's task id is used, so the entry goes under tasks/<taskId> whatever project the
     * key holds.
     */
    fun newTaskOrdinalEntryId(taskKey: TaskKey) = getNewId("$TASKS/${taskKey.taskId}/ordinalEntries")

    fun newRootUserCustomTimeId(userKey: UserKey) = CustomTimeId(getNewId("$USERS/${userKey.key}/customTimes"))
}
