/*
 * Holds the schedule dialog's editable fields and turns them into a ScheduleDataWrapper.
 * TimePairPersist holds a time that is either a custom time key or an hour and minute.
 * ScheduleDialogData keeps the fields of every schedule type at once. toScheduleDataWrapper picks
 * the ScheduleData kind from scheduleType and reads only that kind's fields. The object goes into
 * a Parcel whole, as one Serializable.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.ScheduleData
import java.io.Serializable

/**
 * A schedule time that keeps the last hour and minute while a custom time is chosen, so the time
 * picker opens on it.
 */
data class TimePairPersist(val customTimeKey: CustomTimeKey?, val hourMinute: HourMinute) : Serializable {

    /**
     * A TimePair that has no hour and minute, only a custom time, falls back to the current time
     * for hourMinute.
     */
    constructor(timePair: TimePair) : this(timePair.customTimeKey, timePair.hourMinute ?: HourMinute.now)

    /**
     * A set customTimeKey wins over hourMinute. Without one, the stored hour and minute become a
     * plain TimePair.
     */
    val timePair get() = customTimeKey?.let(::TimePair) ?: TimePair(hourMinute)

    /**
     * Choosing an exact time clears the custom key, so timePair then returns this hour and minute.
     */
    fun setHourMinute(hourMinute: HourMinute) = TimePairPersist(null, hourMinute)

    /**
     * Keeps hourMinute as it is, so switching back to an exact time shows the last one chosen.
     */
    fun setCustomTimeKey(customTimeKey: CustomTimeKey) = copy(customTimeKey = customTimeKey)
}

/**
 * All the schedule sheet's fields, whatever the type; toScheduleDataWrapper reads those of the
 * chosen type. Parcelled through its Serializable form, so CREATOR can be named from Kotlin.
 */
data class ScheduleDialogData(
    val date: Date,
    val daysOfWeek: Set<DayOfWeek>,
    val monthlyDay: Boolean,
    val monthDayNumber: Int,
    val monthWeekNumber: Int,
    val monthWeekDay: DayOfWeek,
    val beginningOfMonth: Boolean,
    val timePairPersist: TimePairPersist,
    val scheduleType: Type,
    val from: Date?,
    val until: Date?,
    val interval: Int,
) : Parcelable, Serializable {

    // in the order of R.array.schedule_types
    enum class Type { SINGLE, DAILY, WEEKLY, MONTHLY, YEARLY }

    fun toScheduleDataWrapper(): ScheduleDataWrapper {
        val timePair = timePairPersist.timePair

        return ScheduleDataWrapper.fromScheduleData(
            when (scheduleType) {
                Type.SINGLE -> ScheduleData.Single(date, timePair)
                // Daily is a weekly schedule on every day with an interval of 1. The interval
                // field is ignored here.
                Type.DAILY -> ScheduleData.Weekly(DayOfWeek.set, timePair, from, until, 1)
                Type.WEEKLY -> ScheduleData.Weekly(daysOfWeek, timePair, from, until, interval)
                Type.MONTHLY -> if (monthlyDay)
                    ScheduleData.MonthlyDay(monthDayNumber, beginningOfMonth, timePair, from, until)
                else
                    ScheduleData.MonthlyWeek(monthWeekNumber, monthWeekDay, beginningOfMonth, timePair, from, until)
                // Only the month and day of date are used; its year is dropped.
                Type.YEARLY -> ScheduleData.Yearly(date.month, date.day, timePair, from, until)
            }
        )
    }

    override fun describeContents() = 0

    /**
     * Written as one Serializable object, so every field's type must be Serializable as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleDialogData> {

            // Reads back what writeToParcel wrote. The cast throws if the parcel holds any other
            // object.
            override fun createFromParcel(source: Parcel) = source.readSerializable() as ScheduleDialogData

            override fun newArray(size: Int) = arrayOfNulls<ScheduleDialogData>(size)
        }
    }
}
