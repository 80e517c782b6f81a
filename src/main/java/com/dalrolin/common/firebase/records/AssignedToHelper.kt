package com.dalrolin.common.firebase.records

import com.dalrolin.common.firebase.json.schedule.AssignedToJson
import com.dalrolin.common.utils.UserKey

/**
 * How a task's records read the users its schedules are assigned to; root tasks use Shared.
 */
sealed class AssignedToHelper {

    abstract fun getAssignedTo(assignedToJson: AssignedToJson): Set<UserKey>

    object Shared : AssignedToHelper() {

        // Only the map's keys are used; an empty map gives an empty set.
        override fun getAssignedTo(assignedToJson: AssignedToJson) = assignedToJson.assignedTo.keys.map(::UserKey).toSet()
    }
}
