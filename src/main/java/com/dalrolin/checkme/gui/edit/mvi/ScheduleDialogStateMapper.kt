/*
 * Wraps a schedule dialog view state in the model-layer DialogState.Schedule, imported under an
 * alias to tell it apart from this package's DialogState.
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewState
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as ModelDialogState

import io.reactivex.rxjava3.functions.Function

object ScheduleDialogStateMapper : Function<ScheduleViewState, ModelDialogState.Schedule> {

    override fun apply(viewState: ScheduleViewState) = ModelDialogState.Schedule(viewState)
}
