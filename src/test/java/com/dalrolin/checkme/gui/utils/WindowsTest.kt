/*
 * Checks that openNewWindow and openSplitScreen start the activity's own launch intent again,
 * keeping its extras but with their own launch flags. Robolectric builds the activity from an
 * intent that already has the split-screen flags. The shadow records every started intent in
 * order, so nextStartedActivity is read once after each call.
 */
package com.dalrolin.checkme.gui.utils

import android.content.Intent
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WindowsTest {

    @Test
    fun newWindowAndSplitScreenRelaunchTheIntentWithTheirFlags() {
        val split = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
        val newWindow = Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        // The launch intent already has the split flags, yet openNewWindow's intent carries only
        // the new-window pair, so that call replaces the flags and does not add to them.
        val intent = Intent(Intent.ACTION_VIEW).putExtra("key", "value").addFlags(split)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java, intent).setup().get()

        activity.openNewWindow()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("value", started.getStringExtra("key"))
        assertEquals(newWindow, started.flags)

        activity.openSplitScreen()
        // Split screen gets both sets combined: the new-window pair plus NEW_TASK and
        // LAUNCH_ADJACENT.
        assertEquals(split or newWindow, shadowOf(activity).nextStartedActivity.flags)
    }
}
