/*
 * Handles monthly schedules set by a numbered day of the month. The init checks require the
 * MONTHLY type with monthlyDay set, so building one for other data throws IllegalStateException.
 * When the day number changes, the date, weekday set and week-based fields are all derived again,
 * so a later switch to week mode starts from consistent values.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.common.utils.getDateInMonth

data class MonthlyDayDelegate(override val scheduleDialogData: ScheduleDialogData) : MonthlyDelegate() {

    override val monthlyDay = true

    init {
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.MONTHLY)
        check(scheduleDialogData.monthlyDay)
    }

    override fun onMonthDayNumberChanged(value: Int) = diffScheduleDialogData({
        // Runs inside applyChange, so a number outside 1..28 throws before any comparison or
        // recalculation.
        check(value in 1..28)
        it.copy(monthDayNumber = value)
    }, { it.recalculateFields() })

    override fun ScheduleDialogData.recalculateFields(): ScheduleDialogData {
        // Resolves the day within the current year and month from the start or the end.
        // monthWeekNumber comes from monthDayNumber, and monthWeekDay comes from the resolved
        // date.
        val dateInMonth = getDateInMonth(date.year, date.month, monthDayNumber, beginningOfMonth)
        return copy(date = dateInMonth,
                daysOfWeek = setOf(dateInMonth.dayOfWeek),
                monthWeekNumber = ScheduleDataWrapper.dayOfMonthToWeekOfMonth(monthDayNumber),
                monthWeekDay = dateInMonth.dayOfWeek)
    }
}
