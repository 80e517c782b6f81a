/*
 * Mutable undo record of task keys and task hierarchy keys.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.utils.TaskHierarchyKey
import com.dalrolin.common.utils.TaskKey

class TaskUndoData {

    /**
     * Each task key maps to a nullable schedule and a nullable date-time.
     */
    val taskKeys = mutableMapOf<TaskKey, Pair<Schedule?, DateTime?>>()
    val taskHierarchyKeys = mutableSetOf<TaskHierarchyKey>()
}
