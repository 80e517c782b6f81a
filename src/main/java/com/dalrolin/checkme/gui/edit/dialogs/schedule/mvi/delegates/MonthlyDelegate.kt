package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters

/**
 * A monthly schedule, by day number (monthlyDay) or by week and weekday; the radio switches between
 * the two subclasses.
 */
abstract class MonthlyDelegate : RepeatingDelegate() {

    /**
     * Fixed by each subclass; the radio shown comes from here, not from scheduleDialogData.
     */
    abstract val monthlyDay: Boolean

    // moves the date and the other mode's fields to follow this mode's fields
    protected abstract fun ScheduleDialogData.recalculateFields(): ScheduleDialogData

    /**
     * Only the flag changes; the fields are not recalculated here.
     */
    override fun onRadioSelected(day: Boolean) = mutateData { it.copy(monthlyDay = day) }

    /**
     * Recalculated after the flag is set, so the date follows the new counting direction.
     */
    override fun onBeginningOfMonthChanged(beginningOfMonth: Boolean) = diffScheduleDialogData(
        { it.copy(beginningOfMonth = beginningOfMonth) },
        { it.recalculateFields() },
    )

    override fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState {
        // Each is read once, so the validity flag and the shown errors agree.
        val fromError = fromError
        val untilError = untilError

        // Valid only when neither date has an error.
        return DelegateViewState.Monthly(
            fromError == null && untilError == null,
            getRepeatingFields(fromError, untilError),
            getTime(parameters),
            scheduleDialogData.beginningOfMonth,
            monthlyDay,
            scheduleDialogData.monthWeekNumber,
            scheduleDialogData.monthWeekDay.ordinal,
            scheduleDialogData.monthDayNumber,
        )
    }
}
