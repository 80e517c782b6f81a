/*
 * Robolectric tests that show each confirmation dialog fragment over a bare themed activity, press
 * its buttons or cancel it, and check what its listener receives. Each local show() builds a new
 * fragment, sets the listener before showing it, and runs pending transactions, so `dialog`
 * already exists when the test casts it. Each click then drains the main looper, so the callbacks
 * the click posted have run before the asserts read the collected results.
 */
package com.dalrolin.checkme.gui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalrolin.checkme.R
import com.dalrolin.common.utils.TaskKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * The activity is taken through its whole setup and given the app theme, so the AppCompat
     * alert dialogs shown on it have a theme to inflate with.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    /**
     * `which` is a DialogInterface button constant. Idling the main looper after the click runs
     * the posted listener call and the dismissal before the caller goes on.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun confirmDialogReportsPositiveWithPayloadAndNegativeOnCancel() {
        val actions = mutableListOf<ConfirmDialogFragment.ViewAction>()
        val payload = Bundle().apply { putString("k", "v") }

        // A fresh fragment for each step, because every step closes the dialog it used. Discard's
        // parameters are copied with the bundle, so the payload travels through newInstance to the
        // listener.
        fun show() = ConfirmDialogFragment.newInstance(ConfirmDialogFragment.Parameters.Discard.copy(payload = payload))
            .also {
                it.listener = io.reactivex.rxjava3.functions.Consumer { actions += it }
                it.show(activity.supportFragmentManager, "confirm")
                // Without this, show() would only queue the transaction, and `dialog` could still
                // be null on the next line.
                activity.supportFragmentManager.executePendingTransactions()
            }

        (show().dialog as AlertDialog).click(DialogInterface.BUTTON_POSITIVE)
        (show().dialog as AlertDialog).click(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling rather than pressing a button: the drop(1) assert expects this to be reported
        // as Negative too, just like the negative button.
        show().dialog!!.cancel()
        ShadowLooper.idleMainLooper()

        // Actions arrive in call order: positive, negative, cancel. The first must be Positive,
        // and its payload must hold the same "k" value that was put in the bundle.
        assertEquals("v", ((actions[0] as ConfirmDialogFragment.ViewAction.Positive).payload as Bundle).getString("k"))
        assertEquals(listOf(ConfirmDialogFragment.ViewAction.Negative, ConfirmDialogFragment.ViewAction.Negative), actions.drop(1))
    }

    @Test
    fun removeInstancesDialogReportsYesAndNoButNotCancel() {
        // Each listener call is recorded as its payload paired with the removeInstances flag.
        val results = mutableListOf<Pair<Serializable, Boolean>>()
        val taskKeys = setOf(TaskKey("t"))

        fun show() = RemoveInstancesDialogFragment.newInstance(taskKeys).also {
            // Here the listener is a Kotlin function taking two arguments, not an Rx Consumer as
            // in the confirm test.
            it.listener = { payload, removeInstances -> results += payload to removeInstances }
            it.show(activity.supportFragmentManager, "remove")
            activity.supportFragmentManager.executePendingTransactions()
        }

        (show().dialog as AlertDialog).click(DialogInterface.BUTTON_POSITIVE)
        (show().dialog as AlertDialog).click(DialogInterface.BUTTON_NEGATIVE)
        // The third dialog is closed with its neutral button. Because only two results are
        // expected, this button reports nothing. The last assert checks that the dialog is gone or
        // at least hidden.
        val cancelled = show()
        (cancelled.dialog as AlertDialog).click(DialogInterface.BUTTON_NEUTRAL)

        // Positive gives true and negative gives false, each with the keys as payload. Set
        // equality compares elements, so whatever Set the fragment passes must hold exactly
        // TaskKey("t").
        assertEquals(listOf<Pair<Serializable, Boolean>>(HashSet(taskKeys) to true, HashSet(taskKeys) to false), results)
        assertTrue(cancelled.dialog == null || !cancelled.dialog!!.isShowing)
    }
}
