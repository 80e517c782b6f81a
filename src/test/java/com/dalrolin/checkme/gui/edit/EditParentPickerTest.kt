package com.dalrolin.checkme.gui.edit

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.input.ImeAction
import androidx.fragment.app.DialogFragment
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.common.domain.ScheduleGroupChild
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class EditParentPickerTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val domainFactory = awaitDomain()

    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    init {
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private var screen: ActivityController<EditActivity>? = null

    // one screen at a time: the one before is closed
    private fun open(intent: Intent = Intent(MyApplication.instance, EditActivity::class.java)): EditActivity {
        screen?.pause()?.stop()?.destroy()
        screen = Robolectric.buildActivity(EditActivity::class.java, intent).setup()
        return screen!!.get().also { settle() }
    }

    private fun settle() {
        repeat(2) {
            composeRule.waitForIdle()
            onDomain { }
        }
        composeRule.waitForIdle()
    }

    private fun type(name: String) = composeRule.onNode(hasSetTextAction() and hasImeAction(ImeAction.Done)).performTextInput(name)

    private fun click(text: String) {
        composeRule.onNodeWithText(text).performClick()
        settle()
    }

    private fun save() {
        composeRule.onNodeWithContentDescription("Save").performClick()
        settle()
    }

    private fun assertShown(vararg texts: String) = texts.forEach { composeRule.onNodeWithText(it).assertIsDisplayed() }

    private fun assertNotShown(vararg texts: String) = texts.forEach { composeRule.onNodeWithText(it).assertDoesNotExist() }

    private fun parentField(name: String) = composeRule.onNode(hasText("Parent task") and hasText(name))

    private fun EditActivity.picker(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    private fun tasks() = onDomain { domainFactory.rootTasksFactory.tasks.values.associateBy { it.name } }

    private fun parentName(name: String) = tasks().getValue(name).let { onDomain { listOfNotNull(it.parentTask?.name) } }.singleOrNull()

    @Test
    fun pickedTaskIsTheParentAndDeleteClearsIt() {
        createTask("Trip", tomorrow)
        createTask("Home", tomorrow)

        open()
        type("Paint")
        click("Parent task")
        assertShown("Trip", "Home")
        click("Home")
        parentField("Home").assertExists()
        save()
        assertEquals("Home", parentName("Paint"))

        // the child sits in the tree under its parent, shown when the search matches it
        val activity = open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Trip").taskKey)))
        click("Parent task")
        assertShown("Home")
        assertNotShown("Paint")
        activity.picker("viewStateParentPicker").findViewById<EditText>(R.id.parentPickerSearch)!!.setText("pai")
        settle()
        assertShown("Home", "Paint")
        activity.picker("viewStateParentPicker").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()

        val paint = open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Paint").taskKey)))
        click("Home")
        paint.picker("viewStateParentPicker").getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        settle()
        parentField("Home").assertDoesNotExist()
        save()
        assertNull(parentName("Paint"))
    }

    @Test
    fun newOpensANestedEditScreenWhoseTaskBecomesTheParent() {
        val activity = open()
        type("Pack")
        click("Parent task")
        activity.picker("viewStateParentPicker").findViewById<EditText>(R.id.parentPickerSearch)!!.setText("Trip")
        settle()
        activity.picker("viewStateParentPicker").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        val started = shadowOf(activity).nextStartedActivityForResult
        val parameters = EditParameters.fromIntent(started.intent) as EditParameters.CreateParent
        assertEquals("Trip", parameters.nameHint)

        createTask("Trip", tomorrow)
        val tripKey = tasks().getValue("Trip").taskKey
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("taskKey", tripKey as Parcelable))
        settle()
        parentField("Trip").assertExists()
        save()
        assertEquals("Trip", parentName("Pack"))
    }

    @Test
    fun reminderPickerListsInstancesAndTheTaskIsSavedAsAChildOfThePickedOne() {
        createTask("Trip", tomorrow)

        open()
        type("Pack")
        click("Add to another reminder")
        assertShown("Trip")
        click("Trip")
        composeRule.onNodeWithText("Shown in another reminder").assertExists()
        save()

        val pack = tasks().getValue("Pack")
        assertEquals(listOf("Trip"), onDomain { ScheduleGroupChild.getGroups(pack).map { it.parentInstance.task.name } })
    }
}
