/*
 * A minute-precision date and time, ordered by date then time, convertible to a local moment with
 * zero seconds.
 */
package com.dalrolin.common.time

import android.os.Parcelable
import com.dalrolin.common.utils.MyParcelize
import java.io.Serializable

@MyParcelize
data class TimeStamp(val date: Date, val hourMinute: HourMinute) : Comparable<TimeStamp>, Parcelable, Serializable {

    override fun compareTo(other: TimeStamp) = compareValuesBy(this, other, { it.date }, { it.hourMinute })

    fun toLocalExactTimeStamp() = ExactTimeStamp.Local(date, hourMinute.toHourMilli())
}
