/*
 * Shows the time-choosing dialog with two custom times, then checks its rows and which listener
 * method each row reaches. The rows are the custom times in the given order, followed by "Other…"
 * and "New custom time…". Each click at positions 1 to 3 is made on a freshly shown dialog, and
 * the three calls are then compared in order.
 */
package com.dalrolin.checkme.gui.dialogs

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalrolin.checkme.R
import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.UserKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TimeDialogFragmentTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    @Test
    fun customTimesThenOtherAndAddReachTheirCallbacks() {
        // Both keys belong to one user. Each id's value is also passed as the row label in
        // CustomTimeData, so the shown text and the recorded call text are the same string.
        val keys = listOf("morning", "evening").map { CustomTimeKey(UserKey("me"), CustomTimeId(it)) }
        val calls = mutableListOf<String>()

        // Each call shows a new fragment with its own listener and returns its AlertDialog, so
        // every click below works on a dialog that has not been used yet.
        fun show() = TimeDialogFragment.newInstance(keys.map { TimeDialogFragment.CustomTimeData(it, it.customTimeId.value) }).also {
            it.setTimeDialogListener(object : TimeDialogFragment.TimeDialogListener {
                override fun onCustomTimeSelected(customTimeKey: CustomTimeKey) {
                    calls += customTimeKey.customTimeId.value
                }

                override fun onOtherSelected() {
                    calls += "other"
                }

                override fun onAddSelected() {
                    calls += "add"
                }
            })
            it.show(activity.supportFragmentManager, "timeListFragment")
            activity.supportFragmentManager.executePendingTransactions()
        }.dialog as AlertDialog

        val listView = show().listView
        // Reads every adapter item as text. That gives four rows: the two custom times, then the
        // two fixed entries.
        assertEquals(listOf("morning", "evening", "Other…", "New custom time…"), (0 until listView.count).map { listView.adapter.getItem(it).toString() })

        (1..3).forEach {
            // Clicks the laid-out row view at that index, using the index as both position and id.
            // Position 0 ("morning") is never clicked.
            show().listView.run { performItemClick(getChildAt(it), it, it.toLong()) }
            ShadowLooper.idleMainLooper()
        }
        // Position 1 is the second custom time, position 2 is "Other…" and position 3 is the add
        // row, which gives these three calls in order.
        assertEquals(listOf("evening", "other", "add"), calls)
    }
}
