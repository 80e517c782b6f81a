package com.dalrolin.checkme.gui.edit.dialogs.schedule

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.input.ImeAction
import android.widget.ToggleButton
import ca.antonious.materialdaypicker.MaterialDayPicker
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.gui.edit.EditActivity
import com.dalrolin.common.time.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The schedule sheet as the edit screen opens it from "Add a schedule".
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ScheduleSheetTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val today = Date.today()

    private lateinit var activity: EditActivity

    init {
        awaitDomain()
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun open(name: String) {
        activity = Robolectric.buildActivity(EditActivity::class.java, Intent(MyApplication.instance, EditActivity::class.java)).setup().get()
        settle()
        composeRule.onNode(hasSetTextAction() and hasImeAction(ImeAction.Done)).performTextInput(name)
    }

    private fun settle() {
        composeRule.waitForIdle()
        onDomain { }
        composeRule.waitForIdle()
    }

    // the sheet slides in: its fields come after the click that opens it
    private fun click(text: String, substring: Boolean = false) {
        composeRule.waitUntil(10_000) { shows(text) > 0 }
        composeRule.onAllNodesWithText(text, substring, useUnmergedTree = true).onLast().performClick()
        settle()
    }

    private fun shows(text: String) = composeRule.onAllNodesWithText(text, true, useUnmergedTree = true).fetchSemanticsNodes().size

    // today's toggle, once the picker shows it checked or not
    private fun todayToggle(checked: Boolean): ToggleButton {
        fun View.find(): MaterialDayPicker? = this as? MaterialDayPicker ?: (this as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find() }
        }

        fun toggle() = activity.window.decorView.find()?.getChildAt(today.dayOfWeek.ordinal) as ToggleButton?

        composeRule.waitUntil(10_000) { toggle()?.isChecked == checked }
        return toggle()!!
    }

    @Test
    fun theSheetShowsTheDelegatesErrors() {
        open("Gym")

        click("Add a schedule")
        click("Once")
        click("Weekly")
        todayToggle(true).performClick() // no day left
        settle()
        composeRule.onAllNodesWithText("Save").onLast().assertIsNotEnabled()

        composeRule.onNode(hasSetTextAction() and hasText("1")).performTextReplacement("2")
        todayToggle(false).performClick()
        settle()
        assertEquals(1, shows("The start date can't be empty"))
        composeRule.onAllNodesWithText("Save").onLast().assertIsNotEnabled()
    }
}
