/*
 * Builds the daily variant of the schedule dialog's view state, using helpers inherited from
 * RepeatingDelegate for the from/until fields and the time.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters

internal data class DailyDelegate(override val scheduleDialogData: ScheduleDialogData) : RepeatingDelegate() {

    init {
        // Any other schedule type throws IllegalStateException at construction.
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.DAILY)
    }

    override fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState {
        // Reads each inherited error once, so the validity flag and the fields get the same
        // values.
        val fromError = fromError
        val untilError = untilError

        // The first argument is true only when neither date has an error.
        return DelegateViewState.Daily(
                (fromError == null && untilError == null),
                getRepeatingFields(fromError, untilError),
                getTime(parameters),
        )
    }
}
