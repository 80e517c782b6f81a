package com.dalrolin.checkme.gui.base

import android.app.Activity
import androidx.annotation.StringRes
import io.reactivex.rxjava3.core.Maybe

/**
 * Something that can show a snackbar: a message, and an optional action run with the activity
 * showing it.
 */
interface SnackbarListener {

    /**
     * actionData is optional; without it the snackbar has no button.
     */
    fun showSnackbar(message: Message, duration: Int, actionData: ActionData? = null)

    /**
     * Tells that count items were removed and offers undo; the Maybe emits if undo is chosen and
     * completes empty when the snackbar goes away without it.
     */
    fun showSnackbarRemovedMaybe(count: Int): Maybe<Unit>

    /**
     * Text for a snackbar; for now only a string resource.
     */
    sealed interface Message {

        // Resolved with getString when shown.
        data class Res(@StringRes val resId: Int) : Message
    }

    /**
     * The label for the button and what it runs with the activity.
     */
    class ActionData(@StringRes val text: Int, val action: (Activity) -> Unit)
}
