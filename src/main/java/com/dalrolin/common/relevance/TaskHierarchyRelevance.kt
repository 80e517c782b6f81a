/*
 * Marks a task hierarchy relevant and passes the mark on to its parent task, then its child task,
 * through the shared relevance maps.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.taskhierarchy.TaskHierarchy
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ScheduleKey
import com.dalrolin.common.utils.TaskHierarchyKey
import com.dalrolin.common.utils.TaskKey

/**
 * A relevant hierarchy keeps both its tasks relevant.
 */
class TaskHierarchyRelevance(val taskHierarchy: TaskHierarchy) {

    var relevant = false
        private set

    fun setRelevant(
        taskRelevances: Map<TaskKey, TaskRelevance>,
        taskHierarchyRelevances: Map<TaskHierarchyKey, TaskHierarchyRelevance>,
        instanceRelevances: Map<InstanceKey, InstanceRelevance>,
        scheduleRelevances: Map<ScheduleKey, ScheduleRelevance>,
        now: ExactTimeStamp.Local,
    ) {
        // Returning when already marked makes repeat calls do nothing and stops any walk that
        // reaches this hierarchy again.
        if (relevant) return

        // The flag is set before the tasks are visited, so a path leading back here hits the check
        // above.
        relevant = true

        listOf(taskHierarchy.parentTask, taskHierarchy.childTask).forEach {
            taskRelevances.getValue(it.taskKey)
                .setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now, listOf("taskHierarchy ${taskHierarchy.taskHierarchyKey}"))
        }
    }
}
