/*
 * Rx function that maps a focus value to whether its field is focused.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

import io.reactivex.rxjava3.functions.Function

internal object FieldFocusSelector : Function<EditViewModel.Focus, Boolean> {

    override fun apply(focus: EditViewModel.Focus) = focus.fieldFocused
}
