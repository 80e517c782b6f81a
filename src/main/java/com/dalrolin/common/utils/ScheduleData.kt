/*
 * Models each schedule kind as a parcelable case sharing a time pair; the repeating kinds carry
 * optional from and until dates.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.TimePair

/**
 * A schedule's rule, as the edit screen and the schedules hold it.
 */
sealed class ScheduleData : Parcelable {

    abstract val timePair: TimePair

    @MyParcelize
    data class Single(val date: Date, override val timePair: TimePair) : ScheduleData() {

        constructor(dateTimePair: DateTimePair) : this(dateTimePair.date, dateTimePair.timePair)
    }

    @MyParcelize
    data class Weekly(
        val daysOfWeek: Set<DayOfWeek>,
        override val timePair: TimePair,
        val from: Date?,
        val until: Date?,
        val interval: Int,
    ) : ScheduleData()

    /**
     * These fields match getDateInMonth's first overload, where beginningOfMonth false counts
     * dayOfMonth back from the end, so 1 is the last day.
     */
    @MyParcelize
    data class MonthlyDay(
        val dayOfMonth: Int,
        val beginningOfMonth: Boolean,
        override val timePair: TimePair,
        val from: Date?,
        val until: Date?,
    ) : ScheduleData()

    /**
     * These fields match getDateInMonth's second overload: second MONDAY from the start, in a
     * month beginning Wednesday, gives 1 + (1 - 3 + 7) % 7 + 7 = 13.
     */
    @MyParcelize
    data class MonthlyWeek(
        val weekOfMonth: Int,
        val dayOfWeek: DayOfWeek,
        val beginningOfMonth: Boolean,
        override val timePair: TimePair,
        val from: Date?,
        val until: Date?,
    ) : ScheduleData()

    @MyParcelize
    data class Yearly(
        val month: Int,
        val day: Int,
        override val timePair: TimePair,
        val from: Date?,
        val until: Date?,
    ) : ScheduleData()
}
