/*
 * Rx function that picks the dialog state out of each edit view state.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.model.DialogState
import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState

import io.reactivex.rxjava3.functions.Function

internal object DialogStateSelector : Function<EditViewState, DialogState> {

    override fun apply(viewState: EditViewState) = viewState.dialogState
}
