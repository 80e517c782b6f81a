package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.model.DialogState
import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState
import io.reactivex.rxjava3.functions.Function

object DialogStateMapper : Function<EditViewState, DialogState> {

    /**
     * Yields None when no dialog is open, which hides the sheet content.
     */
    override fun apply(viewState: EditViewState) = viewState.dialogState
}
