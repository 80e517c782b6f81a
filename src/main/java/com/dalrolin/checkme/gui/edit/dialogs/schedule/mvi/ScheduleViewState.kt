package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

/**
 * showCopyAndRemove controls whether the copy and remove actions are offered; the rest of the
 * dialog comes from delegateViewState.
 */
data class ScheduleViewState(val showCopyAndRemove: Boolean, val delegateViewState: DelegateViewState)
