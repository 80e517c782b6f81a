package com.dalrolin.common.firebase.records

/**
 * How a task's records treat the users its schedules are assigned to; root tasks use Shared.
 */
sealed class AssignedToHelper {

    object Shared : AssignedToHelper()
}
