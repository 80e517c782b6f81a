/*
 * Wraps an epoch-millisecond value as a comparable moment; the subclasses differ only in which
 * zone turns it into a readable date and time.
 */
package com.dalrolin.common.time

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.TimezoneOffset
import java.util.Calendar

/**
 * A moment, as milliseconds since the epoch. Local reads its date and hour in the device's time
 * zone; Offset in the UTC offset it was stored with.
 */
sealed class ExactTimeStamp : Comparable<ExactTimeStamp> {

    abstract val long: Long

    protected abstract val dateTimeTz: DateTimeTz

    val dateSoy get() = dateTimeTz.local.date

    val hourMilli get() = dateTimeTz.run { HourMilli(hours, minutes, seconds, milliseconds) }

    /**
     * Order uses only the milliseconds, so a Local and an Offset at one moment compare as 0 yet
     * aren't equal as data classes.
     */
    override fun compareTo(other: ExactTimeStamp) = long.compareTo(other.long)

    data class Local(override val long: Long) : ExactTimeStamp() {

        companion object {

            val now get() = Local(DateTime.nowUnixLong())
        }

        // clear() resets every calendar field so nothing of the current time leaks in, and the
        // month drops by one because Calendar counts months from zero.
        constructor(date: Date, hourMilli: HourMilli) : this(
            Calendar.getInstance().run {
                clear()
                set(date.year, date.month - 1, date.day, hourMilli.hour, hourMilli.minute, hourMilli.second)
                set(Calendar.MILLISECOND, hourMilli.milli)
                timeInMillis
            }
        )

        constructor(dateTimeSoy: DateTime) : this(dateTimeSoy.unixMillisLong)

        override val dateTimeTz get() = DateTime.fromUnix(long).local

        fun toOffset() = Offset(long, dateTimeTz.offset.totalMilliseconds)
    }

    data class Offset(override val long: Long, val offset: Double) : ExactTimeStamp() {

        override val dateTimeTz get() = DateTime.fromUnix(long).toOffset(TimezoneOffset(offset))
    }
}
