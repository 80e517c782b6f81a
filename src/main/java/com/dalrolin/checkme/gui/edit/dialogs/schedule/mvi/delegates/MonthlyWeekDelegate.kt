/*
 * Edits a monthly schedule set by week number and weekday. Each change to either value goes
 * through diffScheduleDialogData. recalculateMonthlyWeekFields then runs, so the date and the
 * day-number fields follow.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.common.time.DayOfWeek

/**
 * Monthly schedule on the n-th weekday, counted from the start or end of the month.
 */
data class MonthlyWeekDelegate(override val scheduleDialogData: ScheduleDialogData) : MonthlyDelegate() {

    override val monthlyDay = false

    /**
     * Only monthly data in week mode may build this delegate; any other data throws
     * IllegalStateException.
     */
    init {
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.MONTHLY)
        check(!scheduleDialogData.monthlyDay)
    }

    override fun onMonthWeekNumberChanged(value: Int) = diffScheduleDialogData({
        // A week number outside 1 to 4 throws.
        check(value in 1..4)
        it.copy(monthWeekNumber = value)
    }, { it.recalculateFields() })

    override fun onMonthWeekDayChanged(dayOfWeek: DayOfWeek) = diffScheduleDialogData(
        { it.copy(monthWeekDay = dayOfWeek) },
        { it.recalculateFields() },
    )

    override fun ScheduleDialogData.recalculateFields() = recalculateMonthlyWeekFields()
}
