package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

/**
 * showCancelAndRemove controls whether the cancel and remove actions are offered; the rest of the
 * dialog comes from delegateViewState.
 */
data class ScheduleViewState(val showCancelAndRemove: Boolean, val delegateViewState: DelegateViewState)
