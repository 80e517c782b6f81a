/*
 * Shows ComposeTabLayout in a bare activity and checks its tab labels, and that clicking a tab
 * delivers that tab's index on tabSelectedObservable.
 */
package com.dalrolin.checkme.gui.main

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalrolin.common.time.Date
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.days
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeTabLayoutTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun tabsAreTodayTomorrowThenDatedAndClicksAreDelivered() {
        val composeTabLayout = ComposeTabLayout()
        // Subscribed before the content is set, so no click is missed.
        val clicks = composeTabLayout.tabSelectedObservable.test()

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { composeTabLayout.Content() }

        rule.onNodeWithText("TODAY").assertExists()
        // Tabs after TOMORROW show the weekday and date in upper case; this is the one two days
        // from today.
        val inTwoDays = Date(DateTimeTz.nowLocal() + 2.days)
        rule.onNodeWithText("${inTwoDays.dayOfWeek}, $inTwoDays".uppercase()).assertExists()

        rule.onNodeWithText("TOMORROW").performClick()
        // TOMORROW is index 1, after TODAY at 0.
        assertEquals(listOf(1), clicks.values())
    }
}
