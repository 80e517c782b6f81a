/*
 * Holds a time of day in hours and minutes, ordered hour then minute, and converts it to and from
 * two-digit JSON text.
 */
package com.dalrolin.common.time

import android.os.Parcelable
import com.dalrolin.common.utils.MyParcelize
import java.io.Serializable
import java.util.Calendar
import java.util.Locale

@MyParcelize
data class HourMinute(val hour: Int, val minute: Int) : Comparable<HourMinute>, Parcelable, Serializable {

    companion object {

        val now: HourMinute
            get() = Calendar.getInstance().run { HourMinute(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE)) }

        private val jsonRegex = Regex("^(\\d\\d):(\\d\\d)$")

        /**
         * Only two digits, a colon and two digits match, anything else gives null; the values
         * aren't range-checked, so "25:70" parses.
         */
        fun fromJson(json: String) = jsonRegex.find(json)?.let {
            HourMinute(it.groupValues[1].toInt(), it.groupValues[2].toInt())
        }
    }

    override fun compareTo(other: HourMinute) = compareValuesBy(this, other, { it.hour }, { it.minute })

    fun toHourMilli() = HourMilli(hour, minute, 0, 0)

    fun toJson() = toString()

    // "HH:mm" with Latin digits whatever the device's language, as the JSON form needs.
    override fun toString() = String.format(Locale.ROOT, "%02d:%02d", hour, minute)
}
