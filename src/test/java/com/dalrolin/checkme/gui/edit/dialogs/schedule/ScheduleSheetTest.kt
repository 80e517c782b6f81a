package com.dalrolin.checkme.gui.edit.dialogs.schedule

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import ca.antonious.materialdaypicker.MaterialDayPicker
import com.dalrolin.checkme.domainmodel.UserScope
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.extensions.createCustomTime
import com.dalrolin.checkme.domainmodel.extensions.getCreateTaskData
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.gui.edit.EditActivity
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.EditScreen
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.ScheduleData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * The schedule sheet as the edit screen opens it from "Add a schedule" and from a tap on a
 * schedule, on a task made with one reminder tomorrow at 10:00.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ScheduleSheetTest {

    @get:Rule
    val screen = EditScreen()

    private val domainFactory = awaitDomain()

    /**
     * The hour is fixed at 10:00 so it matches the reminder's time. Seconds are left as they are
     * now.
     */
    private fun calendar(days: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, 10)
        set(Calendar.MINUTE, 0)
    }

    /**
     * Calendar counts months from 0 and Date from 1. For example, January is 0 in Calendar and 1
     * here.
     */
    private fun day(days: Int) = calendar(days).run { Date(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH)) }

    /**
     * The reminder is tomorrow at 10:00, which is what open() gives with its default of one day.
     */
    private val reminder = ScheduleData.Single(day(1), TimePair(HourMinute(10, 0)))

    private lateinit var activity: EditActivity

    private fun open(days: Int = 1) {
        // Every test makes only this task, so taskKey() can use single().
        createTask("Gym", calendar(days))
        activity = screen.open(EditActivity.getParametersIntent(EditParameters.Edit(taskKey())))
        // The reminder's text showing proves that the screen's data has arrived.
        screen.assertShown((if (days == 1) reminder else ScheduleData.Single(day(days), reminder.timePair)).text())
    }

    private fun taskKey() = onDomain { domainFactory.rootTasksFactory.tasks.values.single().taskKey }

    // the saved task's schedules, as the edit screen reads them back
    private fun savedSchedules() = EditParameters.Copy.CopySource(taskKey()).let { copySource ->
        onDomain {
            // The task is read as a copy source whose schedules come from its data, which is what
            // the screen starts from. Child schedules are left out.
            UserScope(domainFactory).getCreateTaskData(
                EditViewModel.StartParameters.TaskOrInstance(copySource, EditViewModel.ScheduleParameters.FromTaskData),
                EditViewModel.CurrentParentSource.None,
            ).defaultParentScheduleState.notChildSchedules.map { it.scheduleData }
        }
    }

    // the text the edit screen shows for the schedule, at a custom time of this name if given
    private fun ScheduleData.text(customTime: String? = null) =
        com.dalrolin.checkme.domainmodel.ScheduleText.getScheduleText(this) { customTime ?: it.hourMinute.toString() }

    // the sheet's nodes: the sheet can be dismissed while it shows
    private val inSheet = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss))

    // a field of the sheet by its place: the type first, then the type's fields in their order
    private fun field(index: Int) {
        val matcher = inSheet and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        // The wait lasts until index + 1 fields exist. For example, field(4) needs five.
        screen.composeRule.waitUntil(10_000) { screen.composeRule.onAllNodes(matcher).fetchSemanticsNodes().size > index }
        screen.composeRule.onAllNodes(matcher)[index].performClick()
        screen.settle()
    }

    /**
     * The popup ancestor picks the menu item, not a field that shows the same text.
     */
    private fun menuItem(text: String) = screen.click(hasText(text) and hasAnyAncestor(isPopup()))

    private fun type(text: String) {
        field(0)
        menuItem(text)
    }

    // the time dialog opened from the sheet's field, its entries as it lists them
    private fun timeDialog(field: Int): android.widget.ListView {
        field(field)
        return (screen.dialog("timeListFragment") as AlertDialog).listView
    }

    private fun android.widget.ListView.entries() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    /**
     * The entry must match the listed text exactly, for example "Early (08:00)".
     */
    private fun android.widget.ListView.choose(entry: String) = entries().indexOf(entry).let { performItemClick(null, it, it.toLong()) }

    // the sheet closes on save, before the edit screen takes another click
    private fun save() {
        screen.click(hasText("Save") and inSheet)
        // Waiting until Save is gone makes the next click land on the edit screen.
        assertGone(hasText("Save") and inSheet)
    }

    private fun assertSaveEnabled(enabled: Boolean) = screen.waitFor(hasText("Save") and inSheet)
        .assert(if (enabled) isEnabled() else isNotEnabled())

    // the weekly sheet's day toggle, a view in the sheet
    private fun View.dayPicker(): MaterialDayPicker? = this as? MaterialDayPicker ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.dayPicker() }

    private fun toggle(day: MaterialDayPicker.Weekday) {
        (activity.window.decorView.dayPicker()!!.getChildAt(day.ordinal) as ToggleButton).performClick()
        screen.settle()
    }

    // the weekly sheet's interval, its one field typed into
    private fun interval(weeks: String) {
        // Replacing the text, rather than inserting into it, avoids mixing with the old interval.
        screen.composeRule.onNode(inSheet and hasSetTextAction()).performTextReplacement(weeks)
        screen.settle()
    }

    // the date picker opened from the field, confirmed on the date it opens on
    private fun confirmDate(field: Int, tag: String) {
        field(field)
        // The date the picker opens on is confirmed unchanged.
        screen.dialog(tag).findViewById<View>(com.google.android.material.R.id.confirm_button)!!.performClick()
        screen.settle()
    }

    // the n-th radio button of the sheet
    private fun radio(index: Int) {
        // The index counts selectable nodes in the sheet in their order.
        screen.composeRule.onAllNodes(inSheet and isSelectable())[index].performClick()
        screen.settle()
    }

    // the edit screen's rows follow the sheet's result in a later pass
    private fun assertGone(text: String) = assertGone(hasText(text))

    /**
     * The wait fails after 10 seconds if a match is still there.
     */
    private fun assertGone(matcher: SemanticsMatcher) = screen.composeRule.waitUntil(10_000) {
        screen.composeRule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun aScheduleIsEditedCopiedAndRemoved() {
        // Custom times at 08:00 and 09:00 on every day. blockingGet returns each one's key.
        val early = AndroidDomainUpdater.createCustomTime("Early", DayOfWeek.values().associateWith { HourMinute(8, 0) }).blockingGet()
        val late = AndroidDomainUpdater.createCustomTime("Late", DayOfWeek.values().associateWith { HourMinute(9, 0) }).blockingGet()
        open()
        val edited = ScheduleData.Single(reminder.date, TimePair(early))
        val copy = ScheduleData.Single(reminder.date, TimePair(late))

        screen.click(reminder.text())
        // For a single schedule the fields are the type, the date and the time, so 2 is the time.
        timeDialog(2).choose("Early (08:00)")
        screen.settle()
        save()
        screen.assertShown(edited.text("Early"))
        assertGone(reminder.text())

        // the copy opens a new sheet on the schedule's fields, once the first one has closed
        screen.click(edited.text("Early"))
        screen.click(hasText("Copy") and inSheet)
        assertGone(hasText("Copy")) // the sheet closes, and opens again on the copy, which has no Copy
        timeDialog(2).choose("Late (09:00)")
        screen.settle()
        save()
        screen.assertShown(edited.text("Early"), copy.text("Late"))

        screen.click(edited.text("Early"))
        screen.click(hasText("Remove") and inSheet)
        // Removal only changes the screen. The screen's save below stores the result.
        assertGone(edited.text("Early"))
        screen.save()

        // Only the copy is left, because the edited schedule was removed.
        assertEquals(listOf(copy), savedSchedules())
    }

    @Test
    fun eachTypeIsAddedWithItsFieldsAndBlockedByItsErrors() {
        open()

        // weekly: no day blocks saving, and so does an interval above 1 without a start date
        screen.click("Add a schedule")
        type("Weekly")
        // Every day that starts out checked is switched off, so none remains on.
        MaterialDayPicker.Weekday.values().filter { (activity.window.decorView.dayPicker()!!.getChildAt(it.ordinal) as ToggleButton).isChecked }.forEach(::toggle)
        assertSaveEnabled(false)
        toggle(MaterialDayPicker.Weekday.MONDAY)
        toggle(MaterialDayPicker.Weekday.WEDNESDAY)
        assertSaveEnabled(true)
        interval("99999999999") // too large a number leaves the interval as it was
        interval("2")
        // An interval of 2 needs a start date, so saving is blocked until one is set.
        screen.assertShown("The start date can't be empty")
        assertSaveEnabled(false)
        // Field 3 is the start date. It is confirmed on the day it opens on, which is checked
        // below as Date.today().
        confirmDate(3, "fromFragment")
        save()
        screen.waitFor(hasText("Every 2 weeks: Monday, Wednesday", substring = true))

        // monthly by day, then by week
        screen.click("Add a schedule")
        type("Monthly")
        // In monthly by day, field 1 is the day number and field 4 is start or end.
        field(1)
        menuItem("2nd")
        field(4)
        menuItem("start")
        save()
        screen.waitFor(hasText("2nd day of the month from the start", substring = true))

        screen.click("Add a schedule")
        type("Monthly")
        // The second radio button switches to by week: field 2 is the week number and field 3 the
        // weekday.
        radio(1)
        field(2)
        menuItem("3rd")
        field(3)
        menuItem("Friday")
        field(4)
        menuItem("end")
        save()
        screen.waitFor(hasText("3rd Friday of the month from the end", substring = true))

        // yearly, on the day of the sheet's first date
        screen.click("Add a schedule")
        // Yearly needs no field here. It takes the day of the sheet's first date.
        type("Yearly")
        save()
        // The sheet's save only updates the screen. The screen's save stores all the schedules.
        screen.save()

        val saved = savedSchedules()
        val (weekly, monthlyDay, monthlyWeek) = Triple(saved.filterIsInstance<ScheduleData.Weekly>().single(), saved.filterIsInstance<ScheduleData.MonthlyDay>().single(), saved.filterIsInstance<ScheduleData.MonthlyWeek>().single())
        // The time is taken from the saved value, so only the days, the start, no end and the
        // interval of 2 are checked.
        assertEquals(ScheduleData.Weekly(setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY), weekly.timePair, Date.today(), null, 2), weekly)
        // true means counted from the month's start, and in the next line false means from the
        // end.
        assertEquals(ScheduleData.MonthlyDay(2, true, monthlyDay.timePair, null, null), monthlyDay)
        assertEquals(ScheduleData.MonthlyWeek(3, DayOfWeek.FRIDAY, false, monthlyWeek.timePair, null, null), monthlyWeek)
        val yearly = saved.filterIsInstance<ScheduleData.Yearly>().single()
        // The original reminder is kept, and no schedule beyond these five was saved.
        assertEquals(setOf(reminder, weekly, monthlyDay, monthlyWeek, yearly), saved.toSet())
    }

    @Test
    fun aReminderInThePastIsFlagged() {
        // The reminder is yesterday at 10:00.
        open(-1)
        screen.click(ScheduleData.Single(day(-1), reminder.timePair).text())
        screen.assertShown("The date is in the past")
        // Cancel closes the sheet without changing the schedule.
        screen.click(hasText("Cancel") and inSheet)
    }

    @Test
    fun customTimesAreListedAndOneAddedFromTheTimeDialogIsSaved() {
        val allDays = DayOfWeek.values().associateWith { HourMinute(12, 0) }
        AndroidDomainUpdater.createCustomTime("Lunch", allDays).blockingGet()
        open()

        screen.click("Add a schedule")
        type("Daily")
        val timeDialog = timeDialog(1)
        // Existing custom times come first, then Other… and New custom time… last.
        assertEquals(listOf("Lunch (12:00)", "Other…", "New custom time…"), timeDialog.entries())

        // ShowCustomTimeActivity makes the custom time and returns its key
        timeDialog.choose("New custom time…")
        val started = shadowOf(activity).nextStartedActivityForResult
        // Robolectric only records the started activity without running it, so Tea is made here
        // before its key comes back.
        val tea = AndroidDomainUpdater.createCustomTime("Tea", allDays.mapValues { HourMinute(16, 0) }).blockingGet()
        screen.settle() // the edit screen's data fetched again on the domain thread, with Tea, and handed to the sheet
        // The key comes back as a Parcelable extra under "customTimeKey".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("customTimeKey", tea as Parcelable))
        screen.settle()
        screen.assertShown("Tea (16:00)")
        save()
        screen.assertShown("Every day, Tea")
        screen.save()

        // Daily is saved as weekly on all days, with an interval of 1 and no start or end.
        assertEquals(setOf(reminder, ScheduleData.Weekly(DayOfWeek.set, TimePair(tea), null, null, 1)), savedSchedules().toSet())
    }
}
