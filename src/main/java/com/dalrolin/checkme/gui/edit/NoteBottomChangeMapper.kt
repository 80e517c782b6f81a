/*
 * Rx function that pairs each edit view state's note bottom with its focus, the inner pair
 * PaddingScrollMapper consumes.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState

import io.reactivex.rxjava3.functions.Function

import kotlin.Pair

internal object NoteBottomChangeMapper : Function<EditViewState, Pair<Int, EditViewModel.Focus>> {

    override fun apply(viewState: EditViewState) = Pair(
            viewState.noteBottom,
            viewState.focus,
    )
}
