/*
 * Converts between the app's time stamps, Java Calendar and klock date-times, and formats dates
 * for display.
 */
package com.dalrolin.checkme.utils.time

import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.TimeStamp
import com.soywiz.klock.TimezoneOffset
import java.util.Calendar
import com.soywiz.klock.DateTime as DateTimeSoy

/**
 * The calendar keeps the default time zone; only its instant is set, from the local exact time
 * stamp.
 */
fun getCalendar(timeStamp: TimeStamp): Calendar = Calendar.getInstance().apply {
    timeInMillis = timeStamp.toLocalExactTimeStamp().long
}

/**
 * fromUnix takes milliseconds since the epoch, so the result carries no zone offset.
 */
fun Calendar.toDateTimeSoy() = DateTimeSoy.fromUnix(timeInMillis)

// In the calendar's own time zone.
fun Calendar.toDateTimeTz() = toDateTimeSoy().toOffset(TimezoneOffset(timeZone.getOffset(timeInMillis).toDouble()))

fun Date.getDisplayText() = "$dayOfWeek, $this"

/**
 * Joins the date text and the time, both by their own toString.
 */
fun getDisplayText(dateTime: DateTime) = "${dateTime.date.getDisplayText()}, ${dateTime.time}"
