/*
 * On a call where the shared first flag is still true and focus is wanted, waits briefly and then
 * requests focus; the flag then turns false, so later calls skip the request unless it is set
 * again.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal class FocusWrapperRequestFocus(
        private val hasFocus: Boolean,
        private val focusRequester: FocusRequester,
        private val first: MutableState<Boolean>,
) {

    suspend operator fun invoke() {
        if (first.value && hasFocus) {
            delay(100)

            focusRequester.requestFocus()
        }

        // Cleared on every call, whether or not focus was requested.
        first.value = false
    }
}
