package com.dalrolin.common.time

import java.text.DateFormat
import java.util.Calendar

// The date in the device's short date format.
fun formatDate(dateSoy: com.soywiz.klock.Date): String = Calendar.getInstance()
    .apply {
        // clear() resets every field, so the time of day is not left at the current time.
        clear()
        set(dateSoy.year, dateSoy.month1 - 1, dateSoy.day)
    }
    .let { DateFormat.getDateInstance(DateFormat.SHORT).format(it.time) }

/**
 * Without a date and time, the start of the next hour from now.
 */
fun DateTimePair?.orNextHour() = this ?: Calendar.getInstance().run {
    // Adding an hour and zeroing the minutes gives the next full hour. 10:15 becomes 11:00, and
    // 23:30 rolls over to 00:00 on the next day.
    add(Calendar.HOUR_OF_DAY, 1)

    DateTimePair(
        Date(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH)),
        HourMinute(get(Calendar.HOUR_OF_DAY), 0),
    )
}
