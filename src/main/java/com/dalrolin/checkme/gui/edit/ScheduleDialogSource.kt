package com.dalrolin.checkme.gui.edit

import androidx.compose.runtime.State

import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

/**
 * Narrows the current dialog state to the schedule case and returns null for any other dialog.
 */
class ScheduleDialogSource(private val dialogState: State<DialogState>) : () -> DialogState.Schedule? {

    override fun invoke(): DialogState.Schedule? {
        val value = dialogState.value
        return if (value is DialogState.Schedule) value else null
    }
}
