/*
 * Handles weekly schedules: day selection, interval and select-all edits go through mutateData or
 * diffScheduleDialogData, and the view state reports whether the data is valid. The from-date
 * check adds an interval rule after the inherited one. The selected days also decide which
 * weekdays are used for custom times.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.common.time.DayOfWeek

data class WeeklyDelegate(override val scheduleDialogData: ScheduleDialogData) : RepeatingDelegate() {

    init {
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.WEEKLY)
    }

    override val daysOfWeekForCustomTimes get() = scheduleDialogData.daysOfWeek

    /**
     * The inherited error wins; the interval rule is consulted only when it is null.
     */
    override val fromError: Int?
        get() = super.fromError ?: getIntervalFromError()

    /**
     * Interval 1 needs no start date; any other interval, for example 2, reports dateCannotBeEmpty
     * while from is null.
     */
    private fun getIntervalFromError() = if (scheduleDialogData.interval == 1) {
        null
    } else if (scheduleDialogData.from != null) {
        null
    } else {
        R.string.dateCannotBeEmpty
    }

    /**
     * When exactly one day is chosen, for example {MONDAY}, that day also becomes monthWeekDay and
     * the monthly week fields are recalculated; with zero or several days the second transform
     * returns its input unchanged.
     */
    override fun onDaysOfWeekChanged(daysOfWeek: Set<DayOfWeek>) = diffScheduleDialogData(
        { it.copy(daysOfWeek = daysOfWeek) },
        { data ->
            daysOfWeek.singleOrNull()
                ?.let { data.copy(monthWeekDay = it) }
                ?.recalculateMonthlyWeekFields()
                ?: data
        },
    )

    override fun onIntervalChanged(interval: Int) = mutateData { it.copy(interval = interval) }

    override fun onSelectAllDaysClicked() = mutateData { it.copy(daysOfWeek = DayOfWeek.set) }

    override fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState {
        // Each error getter is read once, so validity and the shown fields use the same values.
        val fromError = fromError
        val untilError = untilError

        // An empty day selection makes the state invalid even though it sets no error text.
        val error = fromError != null || untilError != null || scheduleDialogData.daysOfWeek.isEmpty()

        return DelegateViewState.Weekly(
            error.not(),
            getRepeatingFields(fromError, untilError),
            getTime(parameters),
            scheduleDialogData.daysOfWeek,
            scheduleDialogData.interval,
        )
    }
}
