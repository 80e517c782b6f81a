/*
 * Tests the parent picker dialog against a fake delegate. AdapterData accepted into a relay is
 * what the dialog shows, and each ViewAction it sends back is appended to viewActions for the
 * asserts. show creates, shows and initializes the fragment, then waits for both the fragment
 * transaction and compose. The first test covers the tree's open and closed rules, that new data
 * keeps the rows the user opened, and that picking a task selects it and dismisses the dialog. The
 * second test checks that buttons, cancel, grouping and search text reach the delegate in order.
 */
package com.dalrolin.checkme.gui.edit.dialogs.parentpicker

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment.AdapterData
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment.ViewAction
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.jakewharton.rxrelay3.BehaviorRelay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ParentPickerFragmentTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(R.style.AppTheme) }

    /**
     * A BehaviorRelay replays its latest AdapterData, so data accepted before show still reaches
     * the fragment.
     */
    private val adapterDataRelay = BehaviorRelay.create<AdapterData>()

    /**
     * Actions in the order the fragment sent them.
     */
    private val viewActions = mutableListOf<ViewAction>()

    /**
     * Every entry gets the same timestamp, so only the weight tells their sort keys apart.
     */
    private fun task(name: String, weight: Double, children: List<TaskPickerItem> = emptyList(), matchesSearch: Boolean = false) =
        TaskPickerItem.Task(name, children, TaskKey(name), null, null, TaskPickerItem.SortKey(ExactTimeStamp.Local(0), weight), matchesSearch, null, false)

    private fun project(name: String, weight: Double, children: List<TaskPickerItem.Task>) =
        TaskPickerItem.Project(name, children, TaskPickerItem.Project.EntryKey(ProjectKey.Shared(name), null), TaskPickerItem.SortKey(ExactTimeStamp.Local(0), weight))

    /**
     * Report has a child, Draft, so under Work it makes a third level.
     */
    private val report = task("Report", 1.0, listOf(task("Draft", 0.0)))

    /**
     * The delegate is set after show queues its transaction; executePendingTransactions then
     * creates the dialog, and waitForIdle lets compose draw the entries.
     */
    private fun show(showDelete: Boolean, showAdd: Boolean, deleteText: Int? = null) = ParentPickerFragment.newInstance(showDelete, showAdd, deleteText).also {
        it.show(activity.supportFragmentManager, "picker")
        it.initialize(object : ParentPickerFragment.Delegate {
            override val adapterDataObservable = adapterDataRelay
            override val initialScrollMatcher = null
            override fun onViewAction(viewAction: ViewAction) {
                viewActions += viewAction
            }
        })
        activity.supportFragmentManager.executePendingTransactions()
        composeRule.waitForIdle()
    }

    private fun click(text: String) {
        // Waiting for idle after each click lets the tree redraw before the next assert.
        composeRule.onNodeWithText(text).performClick()
        composeRule.waitForIdle()
    }

    private fun assertShown(vararg texts: String) = texts.forEach { composeRule.onNodeWithText(it).assertIsDisplayed() }

    private fun assertNotShown(vararg texts: String) = texts.forEach { composeRule.onNodeWithText(it).assertDoesNotExist() }

    @Test
    fun entriesShowAsATreeThatOpensOnClickAndOnMatchingChildrenAndPickingSelects() {
        // Paint matches the search, so Home opens on it; nothing under Work matches, so Work stays
        // closed.
        adapterDataRelay.accept(
            AdapterData(
                listOf(
                    project("Work", 2.0, listOf(report)),
                    task("Home", 3.0, listOf(task("Paint", 0.0, matchesSearch = true))),
                    task("Groceries", 1.0),
                ),
                false,
            )
        )
        // Neither a delete button nor an add button.
        val picker = show(false, false)

        // the child matching the search opens its parent; the project's tasks stay closed
        assertShown("Home", "Paint", "Work", "Groceries")
        assertNotShown("Report", "Draft")

        // a project can't be picked: a click opens and closes it
        click("Work")
        // Opening shows only direct children; Draft stays hidden under the closed Report.
        assertShown("Report")
        assertNotShown("Draft")
        click("Work")
        assertNotShown("Report")

        // new entries keep the rows the user opened
        click("Work")
        // The new list drops Home and Groceries and adds Slides; Work stays open, so Report and
        // Slides show.
        adapterDataRelay.accept(AdapterData(listOf(project("Work", 2.0, listOf(report, task("Slides", 0.0)))), true))
        composeRule.waitForIdle()
        assertShown("Report", "Slides")
        assertNotShown("Groceries")
        // After data with true as its second value, ProgressShown is the only action, so the
        // project clicks sent none.
        assertEquals(listOf(ViewAction.ProgressShown), viewActions)

        click("Report")
        // Picking a task sends Select with its item.
        assertEquals(ViewAction.Select(report), viewActions.last())
        // Runs the queued dismissal before the dialog is checked.
        ShadowLooper.idleMainLooper()
        assertFalse(picker.dialog?.isShowing == true)
    }

    @Test
    fun searchGroupingNewDeleteAndCancelGoToTheDelegate() {
        // GroupByProject.Visible makes the group-by-project toggle available.
        adapterDataRelay.accept(AdapterData(listOf(task("Groceries", 1.0)), false, AdapterData.GroupByProject.Visible(false)))

        fun buttonOf(picker: ParentPickerFragment, which: Int) = (picker.dialog as AlertDialog).getButton(which)

        // With a delete text, the neutral button shows that text and sends Delete.
        show(true, false, R.string.noProject).let {
            assertEquals(activity.getString(R.string.noProject), buttonOf(it, DialogInterface.BUTTON_NEUTRAL).text)
            buttonOf(it, DialogInterface.BUTTON_NEUTRAL).performClick()
        }
        // The negative button sends Cancel, and so does cancelling the dialog below.
        buttonOf(show(true, false), DialogInterface.BUTTON_NEGATIVE).performClick()
        show(false, false).dialog!!.cancel()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(ViewAction.Delete, ViewAction.Cancel, ViewAction.Cancel), viewActions)
        // Cleared so that the next assert sees only the last picker's actions.
        viewActions.clear()

        // showAdd adds the positive button, which sends New.
        val picker = show(false, true)
        click(activity.getString(R.string.groupByProject))
        // Typing in the search field sends Search, and New carries the current search text.
        picker.dialog!!.findViewById<android.widget.EditText>(R.id.parentPickerSearch)!!.setText("gro")
        buttonOf(picker, DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(ViewAction.GroupByProjectClicked, ViewAction.Search("gro"), ViewAction.New("gro")), viewActions)
    }
}
