/*
 * Represents a calendar date as plain year, month and day numbers, kept Parcelable and
 * Serializable. It converts to and from klock dates and ISO-8601 complete-date JSON strings.
 * Instances sort by year, then month, then day.
 */
package com.dalrolin.common.time

import android.os.Parcelable
import com.dalrolin.common.utils.MyParcelize
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.ISO8601
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.parse
import com.soywiz.klock.plus
import java.io.Serializable

@MyParcelize
data class Date(val year: Int, val month: Int, val day: Int) : Comparable<Date>, Parcelable, Serializable {

    companion object {

        /**
         * Uses the device's local time zone, so the date can differ from the UTC date near
         * midnight.
         */
        fun today() = Date(DateTimeTz.nowLocal())

        fun fromJson(json: String) =
            ISO8601.DATE_CALENDAR_COMPLETE.parse(json).utc.run { Date(yearInt, month1, dayOfMonth) }
    }

    /**
     * Only the ranges are checked, so a day past the month's end, such as month 2 with day 31,
     * still passes; out-of-range values throw IllegalStateException.
     */
    init {
        check(month in 1..12)
        check(day in 1..31)
    }

    constructor(dateSoy: com.soywiz.klock.Date) : this(dateSoy.year, dateSoy.month1, dateSoy.day)

    constructor(dateTimeTz: DateTimeTz) : this(dateTimeTz.yearInt, dateTimeTz.month1, dateTimeTz.dayOfMonth)

    fun toDateTimeSoy() = DateTime(year, month, day)

    fun toDateSoy() = com.soywiz.klock.Date(year, month, day)

    val dayOfWeek: DayOfWeek get() = DayOfWeek.fromDate(this)

    /**
     * For example, 2021-12-31 sorts before 2022-01-01 because year is compared first.
     */
    override fun compareTo(other: Date) = compareValuesBy(this, other, { it.year }, { it.month }, { it.day })

    override fun toString() = formatDate(toDateSoy())

    fun toJson() = toDateSoy().format(ISO8601.DATE_CALENDAR_COMPLETE)

    /**
     * Builds local midnight from an hour, minute, second and millisecond of zero.
     */
    fun toMidnightExactTimeStamp() = ExactTimeStamp.Local(this, HourMilli(0, 0, 0, 0))

    /**
     * Does the arithmetic on the klock date and then rebuilds a Date from the result.
     */
    operator fun plus(timeSpan: TimeSpan) = Date(toDateSoy() + timeSpan)
}
