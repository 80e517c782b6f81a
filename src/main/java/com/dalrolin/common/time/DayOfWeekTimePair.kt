/*
 * Pairs a weekday with a time of any type T.
 */
package com.dalrolin.common.time

data class DayOfWeekTimePair<T>(val dayOfWeek: DayOfWeek, val timePair: T)
