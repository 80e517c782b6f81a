/*
 * Wraps each emitted bottom inset value in an edit view action for the Rx stream.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

import io.reactivex.rxjava3.functions.Function

internal object BottomInsetChangedMapper : Function<Int, EditViewAction.BottomInsetChanged> {

    override fun apply(bottomInset: Int) = EditViewAction.BottomInsetChanged(bottomInset)
}
