/*
 * Rx function that picks the item list out of each edit view state.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState
import com.dalrolin.checkme.gui.edit.mvi.model.Item

import io.reactivex.rxjava3.functions.Function

internal object ItemsSelector : Function<EditViewState, List<Item>> {

    override fun apply(viewState: EditViewState) = viewState.items
}
