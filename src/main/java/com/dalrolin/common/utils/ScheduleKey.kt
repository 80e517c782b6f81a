/*
 * Key pairing a task key with a schedule id, equal when both match.
 */
package com.dalrolin.common.utils

data class ScheduleKey(val taskKey: TaskKey, val scheduleId: ScheduleId)
