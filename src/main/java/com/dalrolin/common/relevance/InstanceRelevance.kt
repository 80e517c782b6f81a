/*
 * Marks an instance relevant and spreads the mark through the shared maps to its task and related
 * instances, recursing until already-marked entries stop it.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ScheduleKey
import com.dalrolin.common.utils.TaskHierarchyKey
import com.dalrolin.common.utils.TaskKey

/**
 * A relevant instance keeps its task, its parent instance and its stored children relevant.
 */
class InstanceRelevance(val instance: Instance) {

    var relevant = false
        private set

    fun setRelevant(
        taskRelevances: Map<TaskKey, TaskRelevance>,
        taskHierarchyRelevances: Map<TaskHierarchyKey, TaskHierarchyRelevance>,
        instanceRelevances: Map<InstanceKey, InstanceRelevance>,
        scheduleRelevances: Map<ScheduleKey, ScheduleRelevance>,
        now: ExactTimeStamp.Local,
    ) {
        // This return ends the recursion, since parent and child instances refer to each other and
        // would otherwise be visited forever.
        if (relevant) return

        // The flag is set before recursing so a walk that comes back here stops at the check
        // above.
        relevant = true

        taskRelevances.getValue(instance.task.taskKey)
            .setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now, listOf("instance ${instance.instanceKey}"))

        (listOfNotNull(instance.parentInstance) + instance.childInstances.filter { it.exists() }).forEach {
            instanceRelevances.getOrPut(it).setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now)
        }
    }
}
