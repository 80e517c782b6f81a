package com.dalrolin.common.time

import java.text.DateFormat
import java.util.Calendar

// The date in the device's short date format.
fun formatDate(dateSoy: com.soywiz.klock.Date): String = Calendar.getInstance()
    .apply {
        clear()
        set(dateSoy.year, dateSoy.month1 - 1, dateSoy.day)
    }
    .let { DateFormat.getDateInstance(DateFormat.SHORT).format(it.time) }
