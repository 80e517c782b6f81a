/*
 * Identifies an instance's scheduled slot by date and time pair, and converts it to the equivalent
 * DateTimePair.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.TimePair
import java.io.Serializable

@MyParcelize
data class InstanceScheduleKey(val scheduleDate: Date, val scheduleTimePair: TimePair) : Parcelable, Serializable {

    fun toDateTimePair() = DateTimePair(scheduleDate, scheduleTimePair)
}
