/*
 * Five schedule kinds; ordinal and values() follow this declaration order.
 */
package com.dalrolin.common.utils

enum class ScheduleType {
    SINGLE,
    WEEKLY,
    MONTHLY_DAY,
    MONTHLY_WEEK,
    YEARLY
}
