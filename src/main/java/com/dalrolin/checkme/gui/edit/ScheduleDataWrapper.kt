/*
 * Wraps each kind of ScheduleData in a parcelable subclass, so the edited task's schedules can be
 * kept in saved state, and turns each one into the ScheduleDialogData that the schedule sheet
 * starts from. fromScheduleData picks the subclass, and getText renders the schedule through
 * ScheduleText, with custom times shown by name. Each subclass's getScheduleDialogData starts from
 * the private companion helper, which derives every field from one date. It then overwrites the
 * fields that the schedule itself stores. Repeating monthly and yearly schedules place their day
 * in the month or year of the given date, while Single ignores that date.
 */
package com.dalrolin.checkme.gui.edit

import android.os.Parcelable
import com.dalrolin.checkme.domainmodel.ScheduleText
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.TimePairPersist
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.getDateInMonth
import kotlinx.parcelize.Parcelize

/**
 * A schedule of the task being edited, as the edit screen lists it and the schedule sheet edits it.
 */
sealed class ScheduleDataWrapper : Parcelable {

    /**
     * getValue in timePairCallback throws when a time pair's custom time key is missing from
     * customTimeDatas, so the map must hold every custom time the schedules use.
     */
    companion object {

        /**
         * One wrapper for each kind of ScheduleData, each holding the same instance it was given.
         */
        fun fromScheduleData(scheduleData: ScheduleData) = when (scheduleData) {
            is ScheduleData.Single -> Single(scheduleData)
            is ScheduleData.Weekly -> Weekly(scheduleData)
            is ScheduleData.MonthlyDay -> MonthlyDay(scheduleData)
            is ScheduleData.MonthlyWeek -> MonthlyWeek(scheduleData)
            is ScheduleData.Yearly -> Yearly(scheduleData)
        }

        // A custom time shows its name, a plain time its hour and minute.
        fun timePairCallback(timePair: TimePair, customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>) =
            timePair.customTimeKey?.let { customTimeDatas.getValue(it).name } ?: timePair.hourMinute.toString()

        // 1 for the month's last day
        fun dayFromEndOfMonth(date: Date) = getDateInMonth(date.year, date.month, 1, false).day - date.day + 1

        // Days past the 28th count from the month's end, so every number exists in every month.
        fun dateToDayFromBeginningOrEnd(date: Date) =
            if (date.day > 28) dayFromEndOfMonth(date) to false else date.day to true

        /**
         * Groups the days in sevens: days 1 to 7 give 1, 8 to 14 give 2, and 28 gives 4.
         */
        fun dayOfMonthToWeekOfMonth(day: Int) = (day - 1) / 7 + 1

        // Every field derived from the date; each type then sets its own.
        private fun getScheduleDialogData(date: Date, timePair: TimePair, type: ScheduleDialogData.Type): ScheduleDialogData {
            // For example, the 15th gives (15, true), and the 30th of a 31-day month gives (31 -
            // 30 + 1, false), which is (2, false).
            val (dayNumber, beginningOfMonth) = dateToDayFromBeginningOrEnd(date)

            // The date's weekday seeds both the weekly set and the monthly weekday, and the week
            // number comes from the counted day. For example, the 30th of a 31-day month gives day
            // 2 from the end and week 1.
            return ScheduleDialogData(
                date,
                setOf(date.dayOfWeek),
                true,
                dayNumber,
                dayOfMonthToWeekOfMonth(dayNumber),
                date.dayOfWeek,
                beginningOfMonth,
                TimePairPersist(timePair),
                type,
                null,
                null,
                1,
            )
        }
    }

    /**
     * The domain schedule, typed in each subclass as its own kind of ScheduleData.
     */
    abstract val scheduleData: ScheduleData

    /**
     * Time pairs are resolved through timePairCallback, so a custom time shows by name.
     */
    fun getText(customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>) =
        ScheduleText.getScheduleText(scheduleData) { timePairCallback(it, customTimeDatas) }

    /**
     * date places a repeating schedule's fields in a month, for when its type is changed.
     */
    abstract fun getScheduleDialogData(date: Date): ScheduleDialogData

    /**
     * A schedule that does not repeat; its sheet data comes only from its own date and time.
     */
    @Parcelize
    data class Single(override val scheduleData: ScheduleData.Single) : ScheduleDataWrapper() {

        companion object {

            /**
             * Also reachable from a bare ScheduleData.Single, without a wrapper.
             */
            fun getScheduleDialogData(scheduleData: ScheduleData.Single) =
                getScheduleDialogData(scheduleData.date, scheduleData.timePair, ScheduleDialogData.Type.SINGLE)
        }

        /**
         * The date argument is ignored, so the sheet always opens at the single schedule's own
         * date.
         */
        override fun getScheduleDialogData(date: Date) = getScheduleDialogData(scheduleData)
    }

    @Parcelize
    data class Weekly(override val scheduleData: ScheduleData.Weekly) : ScheduleDataWrapper() {

        override fun getScheduleDialogData(date: Date) = scheduleData.run {
            // All seven weekdays every week is shown as DAILY; the same days every 2 weeks stays
            // WEEKLY.
            val daily = daysOfWeek == DayOfWeek.set && interval == 1

            // The given date stays the sheet's date; copy replaces the one seeded weekday with the
            // stored set and adds the range and interval.
            getScheduleDialogData(date, timePair, if (daily) ScheduleDialogData.Type.DAILY else ScheduleDialogData.Type.WEEKLY)
                .copy(daysOfWeek = daysOfWeek, from = from, until = until, interval = interval)
        }
    }

    @Parcelize
    data class MonthlyDay(override val scheduleData: ScheduleData.MonthlyDay) : ScheduleDataWrapper() {

        override fun getScheduleDialogData(date: Date) = scheduleData.run {
            // The stored day, counted from the beginning or end of the month, is resolved to a
            // date in the given date's month.
            val dateInMonth = getDateInMonth(date.year, date.month, dayOfMonth, beginningOfMonth)

            // The day number and direction are restored from the schedule rather than re-derived
            // from the resolved date. Suppose the schedule is the 30th counted from the start, in
            // a 31-day month: the helper would give (2, false), but copy puts back (30, true).
            getScheduleDialogData(dateInMonth, timePair, ScheduleDialogData.Type.MONTHLY).copy(
                monthDayNumber = dayOfMonth,
                monthWeekNumber = dayOfMonthToWeekOfMonth(dayOfMonth),
                beginningOfMonth = beginningOfMonth,
                from = from,
                until = until,
            )
        }
    }

    @Parcelize
    data class MonthlyWeek(override val scheduleData: ScheduleData.MonthlyWeek) : ScheduleDataWrapper() {

        override fun getScheduleDialogData(date: Date) = scheduleData.run {
            // The stored week and weekday, counted from either end, are resolved to a date in the
            // given date's month.
            val dateInMonth = getDateInMonth(date.year, date.month, weekOfMonth, dayOfWeek, beginningOfMonth)

            // monthlyDay = false marks the week-based choice. The day number is measured from that
            // same date in the schedule's direction; for example, the 24th of a 30-day month
            // counted from the end gives 30 - 24 + 1 = 7.
            getScheduleDialogData(dateInMonth, timePair, ScheduleDialogData.Type.MONTHLY).copy(
                monthlyDay = false,
                monthDayNumber = if (beginningOfMonth) dateInMonth.day else dayFromEndOfMonth(dateInMonth),
                monthWeekNumber = weekOfMonth,
                beginningOfMonth = beginningOfMonth,
                from = from,
                until = until,
            )
        }
    }

    @Parcelize
    data class Yearly(override val scheduleData: ScheduleData.Yearly) : ScheduleDataWrapper() {

        override fun getScheduleDialogData(date: Date) = scheduleData.run {
            // The stored month and day are placed in the given date's year.
            getScheduleDialogData(Date(date.year, month, day), timePair, ScheduleDialogData.Type.YEARLY)
                .copy(from = from, until = until)
        }
    }
}
