package com.dalrolin.checkme.gui.edit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.lifecycle.ViewModelProvider
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.startWithSharedProject
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.common.domain.ScheduleGroupChild
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    private fun parentField(name: String) = hasText("Parent task") and hasText(name)

    // the picker opens once the state machine has taken the click
    private fun picker() = screen.dialog("viewStateParentPicker") as AlertDialog

    private fun tasks() = onDomain { domainFactory.rootTasksFactory.tasks.values.associateBy { it.name } }

    private fun parentName(name: String) = tasks().getValue(name).let { onDomain { listOfNotNull(it.parentTask?.name) } }.singleOrNull()

    @Test
    fun pickedTaskIsTheParentAndDeleteClearsIt() {
        createTask("Trip", tomorrow)
        createTask("Home", tomorrow)

        screen.open()
        screen.type("Paint")
        screen.click("Parent task")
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
        picker().findViewById<EditText>(R.id.parentPickerSearch)!!.setText("pai")
        screen.settle()
        screen.assertShown("Home", "Paint")
        picker().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        screen.settle()

        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Paint").taskKey)))
        screen.click("Home")
        picker().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        screen.settle()
        screen.composeRule.onNode(parentField("Home")).assertDoesNotExist()
        screen.save()
        assertNull(parentName("Paint"))
    }

    @Test
    fun newOpensANestedEditScreenWhoseTaskBecomesTheParent() {
        val activity = screen.open()
        screen.type("Pack")
        screen.click("Parent task")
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
        screen.waitFor(hasText("Shown in another reminder"))
        screen.save()

        val pack = tasks().getValue("Pack")
        assertEquals(listOf("Trip"), onDomain { ScheduleGroupChild.getGroups(pack).map { it.parentInstance.task.name } })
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
        assertEquals(listOf("Concert", "Market"), data.instanceEntryDatas.map { it.name }.sorted())
        assertFalse(data.showLoader)
        screen.click("Market")
        screen.waitFor(hasText("Shown in another reminder"))
        screen.save()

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

        assertEquals(projectKey, onDomain { DomainFactory.instance.rootTasksFactory.tasks.values.single().projectKey })
    }
}
