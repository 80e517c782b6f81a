/*
 * Rx function that picks the focus out of each edit view state.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState

import io.reactivex.rxjava3.functions.Function

internal object FocusSelector : Function<EditViewState, EditViewModel.Focus> {

    override fun apply(viewState: EditViewState) = viewState.focus
}
