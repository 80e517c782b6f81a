/*
 * Handles yearly schedules: dates are picked with a year-style picker and stored through
 * onDateChangedHelper, and the view state shows only the month and day. Validity rests on the
 * inherited from and until checks alone, with no error attached to the date.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.domainmodel.ScheduleText
import com.dalrolin.checkme.gui.dialogs.newYearMaterialDatePicker
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.common.time.Date

data class YearlyDelegate(override val scheduleDialogData: ScheduleDialogData) : RepeatingDelegate() {

    init {
        // Construction throws IllegalStateException unless the data is of YEARLY type.
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.YEARLY)
    }

    override fun onDateClicked() = ScheduleViewEvent.ShowDatePicker(
        newYearMaterialDatePicker(
            scheduleDialogData.date,
        )
    )

    // February 29th is moved to the 28th so the schedule occurs every year
    override fun onDateChanged(date: Date) =
        onDateChangedHelper(if (date.month == 2 && date.day == 29) Date(date.year, 2, 28) else date)

    override fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState {
        val fromError = fromError
        val untilError = untilError

        // The text is built from month and day only, and the date error is always null here.
        val date = DelegateViewState.TextWithError(
            ScheduleText.Yearly.getDateText(
                scheduleDialogData.date.month,
                scheduleDialogData.date.day
            ),
            null,
        )

        // Valid only when both the from check and the until check pass.
        return DelegateViewState.Yearly(
            fromError == null && untilError == null,
            getRepeatingFields(fromError, untilError),
            getTime(parameters),
            date
        )
    }
}
