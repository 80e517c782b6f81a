/*
 * Robolectric tests of the edit screen's pickers. The parent-task picker is used to pick, search,
 * clear, and create a parent in a nested screen. The reminder picker makes the task a child of
 * another task's instance, with paging and with copies of repeating tasks. A last test picks a
 * shared project. Compose nodes and tagged fragment dialogs are driven through EditScreen, and
 * results are read from the domain inside onDomain. ParentInstanceViewModel is taken from the
 * activity's ViewModelProvider, which gives the same instance the screen uses, so its data matches
 * the list.
 */
package com.dalrolin.checkme.gui.edit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.ScheduleText
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.startWithSharedProject
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class EditParentPickerTest {

    @get:Rule
    val screen = EditScreen()

    private val domainFactory = awaitDomain()

    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    /**
     * A single node carrying both the field label and the chosen parent's name, which is how a
     * selected parent shows.
     */
    private fun parentField(name: String) = hasText("Parent task") and hasText(name)

    // the picker opens once the state machine has taken the click
    private fun picker() = screen.dialog("viewStateParentPicker") as AlertDialog

    private fun tasks() = onDomain { domainFactory.rootTasksFactory.tasks.values.associateBy { it.name } }

    /**
     * A task without a parent gives an empty list, which singleOrNull turns into null.
     */
    private fun parentName(name: String) = tasks().getValue(name).let { onDomain { listOfNotNull(it.parentTask?.name) } }.singleOrNull()

    @Test
    fun pickedTaskIsTheParentAndDeleteClearsIt() {
        createTask("Trip", tomorrow)
        createTask("Home", tomorrow)

        screen.open()
        screen.type("Paint")
        screen.click("Parent task")
        // Both root tasks are offered while nothing is picked.
        screen.assertShown("Trip", "Home")
        screen.click("Home")
        screen.waitFor(parentField("Home"))
        screen.save()
        assertEquals("Home", parentName("Paint"))

        // the child sits in the tree under its parent, shown when the search matches it
        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Trip").taskKey)))
        screen.click("Parent task")
        screen.assertShown("Home")
        screen.assertNotShown("Paint")
        // A lowercase fragment is enough to bring Paint up, so the search here does not need the
        // full name in its exact case.
        picker().findViewById<EditText>(R.id.parentPickerSearch)!!.setText("pai")
        screen.settle()
        screen.assertShown("Home", "Paint")
        // The negative button closes the picker, and Trip is never saved, so its parent stays
        // unchanged.
        picker().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        screen.settle()

        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Paint").taskKey)))
        // Clicking the field that shows "Home" opens the picker, and its neutral button clears the
        // parent.
        screen.click("Home")
        picker().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        screen.settle()
        screen.composeRule.onNode(parentField("Home")).assertDoesNotExist()
        screen.save()
        assertNull(parentName("Paint"))

        // opened again, Home's reminder is its own schedule, and its instance a root instance
        val paint = tasks().getValue("Paint")
        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(paint.taskKey)))
        // The expected single-date schedule is built from tomorrow's fields. Calendar months start
        // at 0, hence the +1.
        val reminder = tomorrow.run { ScheduleData.Single(Date(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH)), TimePair(HourMinute(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE)))) }
        // Custom times are shown by their hour-minute text in this expected schedule text.
        screen.assertShown(ScheduleText.getScheduleText(reminder) { it.hourMinute.toString() })
        screen.composeRule.onNode(parentField("Home")).assertDoesNotExist()
        assertTrue(onDomain { paint.getInstances(null, null, noOpInstanceInfoComparator).single().isRootInstance })
    }

    @Test
    fun newOpensANestedEditScreenWhoseTaskBecomesTheParent() {
        val activity = screen.open()
        screen.type("Pack")
        screen.click("Parent task")
        // No task is named "Trip". The positive button then starts a nested screen for a result,
        // with the search text as its name hint.
        picker().findViewById<EditText>(R.id.parentPickerSearch)!!.setText("Trip")
        screen.settle()
        picker().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.settle()

        val started = shadowOf(activity).nextStartedActivityForResult
        val parameters = EditParameters.fromIntent(started.intent) as EditParameters.CreateParent
        assertEquals("Trip", parameters.nameHint)

        // the nested screen creates the task, and this screen has its new data before the result comes
        createTask("Trip", tomorrow)
        screen.settle()
        val tripKey = tasks().getValue("Trip").taskKey
        // The result carries the new task's key under "taskKey". The cast picks the Parcelable
        // overload of putExtra.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("taskKey", tripKey as Parcelable))
        screen.settle()
        screen.waitFor(parentField("Trip"))
        screen.save()
        assertEquals("Trip", parentName("Pack"))
    }

    @Test
    fun reminderPickerListsInstancesAndTheTaskIsSavedAsAChildOfThePickedOne() {
        createTask("Trip", tomorrow)

        screen.open()
        screen.type("Pack")
        screen.click("Add to another reminder")
        screen.assertShown("Trip")
        screen.click("Trip")
        // "Shown in another reminder" appears once a reminder is picked.
        screen.waitFor(hasText("Shown in another reminder"))
        screen.save()

        val pack = tasks().getValue("Pack")
        // Pack ends up in exactly one schedule group, whose parent instance belongs to Trip.
        assertEquals(listOf("Trip"), onDomain { ScheduleGroupChild.getGroups(pack).map { it.parentInstance.task.name } })
    }

    // the picker's rows of these names, from the top
    private fun rows(vararg names: String) = screen.composeRule
        .onAllNodes(names.map(::hasText).reduce(SemanticsMatcher::or))
        .fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.top }
        .map { node -> names.first { name -> node.config[SemanticsProperties.Text].any { it.text == name } } }

    @Test
    fun reminderPickerShowsTheNearestRemindersFirstAndEachNextPageUnderThem() {
        createTask("Concert", tomorrow)
        createTask("Market", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) })
        // Concert is one day out, Market two days out, and Stretch weekly from day three. Sorted
        // by time, the first four rows are Concert, Market and Stretch's first two occurrences.
        createTask("Stretch", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }, weekly = true)

        val activity = screen.open()
        screen.click("Add to another reminder")
        screen.waitFor(hasText("Concert"))
        val firstRows = listOf("Concert", "Market", "Stretch", "Stretch")
        assertEquals(firstRows, rows("Concert", "Market", "Stretch").take(4))

        // the loader at the end fetches the next page, whose later reminders go under the rows before it
        val list = screen.composeRule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Stretch")))
        val model = ViewModelProvider(activity)[ParentInstanceViewModel::class.java]
        // the list's items: a fixed first one, the rows, then the loader
        list.performScrollToIndex(model.data.blockingFirst().instanceEntryDatas.size + 1)
        // Polls for up to 10 seconds, settling on each poll, until the model holds 40 entries.
        screen.composeRule.waitUntil(10_000) { screen.settle(); model.data.blockingFirst().instanceEntryDatas.size == 40 }
        list.performScrollToIndex(0)
        screen.settle()
        // Back at the top, the first four rows are unchanged, so the added entries were placed
        // after them.
        assertEquals(firstRows, rows("Concert", "Market", "Stretch").take(4))
        (screen.dialog("parentInstancePicker") as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        screen.settle()
    }

    @Test
    fun reminderPickerOnACopyOfARepeatingTaskListsTheOtherReminders() {
        createTask("Concert", tomorrow)
        createTask("Market", tomorrow)
        createTask("Water plants", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }, weekly = true)

        val original = tasks().getValue("Water plants")
        val activity = screen.open(EditActivity.getParametersIntent(EditParameters.Copy(original.taskKey)))
        screen.click("Add to another reminder")
        screen.assertShown("Concert", "Market")
        val data = ViewModelProvider(activity)[ParentInstanceViewModel::class.java].data.blockingFirst()
        // Only Concert and Market are offered, so none of the source task's weekly instances
        // appear. With no loader shown, no further page is expected.
        assertEquals(listOf("Concert", "Market"), data.instanceEntryDatas.map { it.name }.sorted())
        assertFalse(data.showLoader)
        screen.click("Market")
        screen.waitFor(hasText("Shown in another reminder"))
        screen.save()

        // The copy is the task named "Water plants" that is not the original.
        val copy = onDomain { domainFactory.rootTasksFactory.tasks.values.single { it.name == "Water plants" && it != original } }
        assertEquals(listOf("Market"), onDomain { ScheduleGroupChild.getGroups(copy).map { it.parentInstance.task.name } })
    }

    @Test
    fun pickedSharedProjectIsTheTasksProject() {
        val projectKey = startWithSharedProject("Family")

        screen.open()
        screen.type("Paint")
        screen.click("Project")
        screen.click("Family")
        screen.save()

        // The only task in the domain has the picked shared project's key.
        assertEquals(projectKey, onDomain { DomainFactory.instance.rootTasksFactory.tasks.values.single().projectKey })
    }
}
