/*
 * Resolves a date and a possibly per-weekday time into a comparable timestamp, and back into its
 * pair form.
 */
package com.dalrolin.common.time

data class DateTime(val date: Date, val time: Time) : Comparable<DateTime> {

    val timeStamp get() = TimeStamp(date, time.getHourMinute(date.dayOfWeek))

    override fun compareTo(other: DateTime) = timeStamp.compareTo(other.timeStamp)

    fun toDateTimePair() = DateTimePair(date, time.timePair)
}
