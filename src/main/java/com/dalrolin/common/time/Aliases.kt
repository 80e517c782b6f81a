/*
 * Gives shorter names to a nested offset type and a star-projected pair type.
 */
package com.dalrolin.common.time

typealias NonNegativeOffset = DayOfWeek.NonNegativeOffset

typealias ImmutableDayOfWeekTimePair = DayOfWeekTimePair<*>
