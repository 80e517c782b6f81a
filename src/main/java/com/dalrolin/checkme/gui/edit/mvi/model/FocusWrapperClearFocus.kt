/*
 * Clears focus, without forcing it, only when the flag given at construction is set.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.ui.focus.FocusManager

internal class FocusWrapperClearFocus(
        private val clearFocus: Boolean,
        private val focusManager: FocusManager,
) {

    suspend operator fun invoke() {
        if (clearFocus) focusManager.clearFocus(false)
    }
}
