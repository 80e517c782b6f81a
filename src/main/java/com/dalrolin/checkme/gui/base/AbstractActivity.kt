/*
 * Shows snackbars on the activity's content view. showSnackbar shows a message with an optional
 * action. showSnackbarRemovedMaybe shows a removal count with undo: it emits once if undo is
 * tapped and completes when the snackbar is dismissed.
 */
package com.dalrolin.checkme.gui.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalrolin.checkme.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.core.Maybe

/**
 * The app's activities. A snackbar set through setSnackbar is shown by the next one to resume, so
 * an activity that finishes can leave a message for the one below it.
 */
abstract class AbstractActivity : AppCompatActivity(), SnackbarListener {

    companion object {

        /**
         * Kept in the companion, so it outlives the activity that set it. A second setSnackbar
         * before any resume replaces the first.
         */
        private var pendingSnackbar: ((SnackbarListener) -> Unit)? = null

        fun setSnackbar(snackbar: (SnackbarListener) -> Unit) {
            pendingSnackbar = snackbar
        }
    }

    private val snackbarParent: View get() = findViewById<View>(android.R.id.content)!!

    override fun onResume() {
        super.onResume()

        pendingSnackbar?.let {
            // Cleared before the lambda runs, so a lambda that sets a new snackbar keeps it for
            // the next resume.
            pendingSnackbar = null

            it(this)
        }
    }

    override fun showSnackbar(message: SnackbarListener.Message, duration: Int, actionData: SnackbarListener.ActionData?) {
        val text = when (message) {
            is SnackbarListener.Message.Res -> getString(message.resId)
        }

        Snackbar.make(snackbarParent, text, duration)
            .apply { actionData?.let { setAction(it.text) { _ -> it.action(this@AbstractActivity) } } }
            .show()
    }

    override fun showSnackbarRemovedMaybe(count: Int) = Maybe.create { emitter ->
        Snackbar.make(snackbarParent, getString(R.string.removed, count), Snackbar.LENGTH_LONG)
            .setAction(R.string.undo) { emitter.onSuccess(Unit) }
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {

                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    // If undo was already tapped, this completion is ignored because the Maybe has
                    // already succeeded.
                    emitter.onComplete()
                }
            })
            .show()
    }
}
