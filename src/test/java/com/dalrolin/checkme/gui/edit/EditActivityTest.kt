/*
 * Robolectric tests of the edit screen's main flows: creating, editing, copying and joining tasks;
 * notes without schedules; gallery images; parent shortcuts; assigning in a shared project; saving
 * after a sign-in; empty names; and discarding on back. Each test sets up data with domain
 * helpers, drives the screen through EditScreen, and checks the result. Checks read either the
 * live domain or readBack, which starts a new domain from the database so only saved data is seen.
 * Domain objects are always read inside onDomain.
 */
package com.dalrolin.checkme.gui.edit

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.input.ImeAction
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.startWithSharedProject
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.checkme.viewmodels.TutorialViewModel
import com.dalrolin.checkme.viewmodels.idToken
import com.dalrolin.checkme.viewmodels.signInResult
import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.utils.ProjectKey
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class EditActivityTest {

    @get:Rule
    val screen = EditScreen()

    /**
     * The domain running when the test instance is built. readBack starts another one and reads
     * from the instance it gets back, not from this field.
     */
    private val domainFactory = awaitDomain()

    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    /**
     * The live root tasks keyed by name; a repeated name keeps only the last task.
     */
    private fun tasks() = onDomain { domainFactory.rootTasksFactory.tasks.values.associateBy { it.name } }

    private fun taskKey(name: String) = tasks().getValue(name).taskKey

    // the tasks as the next start reads them from the database
    private fun readBack(): Map<String, Task> {
        // Empties the relay holding the current instance, then starts one with the same device
        // info over the database reference.
        DomainFactory.instanceRelay.accept(NullableWrapper())
        DomainFactory.start(domainFactory.deviceDbInfo, AndroidDatabaseWrapper(FirebaseDatabase.getInstance().reference))

        // Waits for that new instance and maps its root tasks by name.
        return awaitDomain().let { onDomain { it.rootTasksFactory.tasks.values.associateBy { it.name } } }
    }

    @Test
    fun newTaskWithNameAndNoteIsSavedAndTheScreenCloses() {
        val activity = screen.open()
        screen.type("Call Ada", "about the engine")
        screen.save()

        // isFinishing being true is how a save that closed the screen shows up here.
        assertTrue(activity.isFinishing)
        val task = readBack().getValue("Call Ada")
        assertEquals("about the engine", task.note)
        // One schedule, although the test set none: a new task gets one reminder unless saved as a
        // note.
        assertEquals(1, onDomain { task.schedules.size })
    }

    @Test
    fun taskSavedAfterASignInIsInTheSignedInUsersProject() {
        // Runs the sign-in flow with an ID token built from JSON claims. After it, awaitDomain
        // returns the signed-in domain, whose device info carries that email.
        TutorialViewModel().run {
            startSignIn()
            onSignInStarted()
            onActivityResult(signInResult(idToken(JSONObject().put("sub", "42").put("name", "Ada Lovelace").put("email", "ada@example.com"))))
        }
        val signedIn = awaitDomain()
        assertEquals("ada@example.com", signedIn.deviceDbInfo.email)

        screen.open()
        screen.type("Call Babbage")
        screen.save()

        val projectKey = onDomain { signedIn.rootTasksFactory.tasks.values.single().projectKey }
        // The new task lands in the private project keyed by the signed-in user's key.
        assertEquals(ProjectKey.Private(signedIn.deviceDbInfo.key.key), projectKey)
    }

    @Test
    fun emptyNameSavesNothing() {
        val activity = screen.open()
        screen.save()

        // With no name typed, the save leaves the screen open and creates no task.
        assertFalse(activity.isFinishing)
        assertEquals(mapOf<String, Task>(), tasks())
    }

    @Test
    fun existingTaskShowsItsNameAndNoteAndSavesChanges() {
        createTask("Call Ada", tomorrow, note = "about the engine")

        val activity = screen.open(EditActivity.getParametersIntent(EditParameters.Edit(taskKey("Call Ada"))))
        // Waits until the name field has the task's name loaded, because that data reaches the
        // screen asynchronously.
        screen.waitFor(hasSetTextAction() and hasText("Call Ada"))
        screen.noteField.assertTextContains("about the engine")
        // The saved name is "Phone " plus the old name, so the typed text goes in before the
        // existing text.
        screen.nameField.performTextInput("Phone ")
        screen.save()

        assertTrue(activity.isFinishing)
        assertEquals(listOf("Phone Call Ada"), readBack().keys.toList())
    }

    @Test
    fun saveAsNoteSavesNoSchedule() {
        screen.open()
        screen.type("Idea")
        // "Save as note" is toggled before saving, and the stored task has no schedules.
        screen.click("Save as note")
        screen.save()

        assertEquals(0, readBack().getValue("Idea").let { onDomain { it.schedules.size } })
    }

    @Test
    fun imageFromTheGalleryIsSavedWithTheTask() {
        screen.open()
        screen.type("Sketch")
        // The picked image is copied on a trampoline io scheduler inside pickGalleryImage, so it
        // exists before save runs.
        screen.pickGalleryImage()
        screen.save()

        val task = tasks().getValue("Sketch")
        // Local until its upload ends, then Remote
        assertTrue(onDomain { task.getImage(domainFactory.deviceDbInfo) != null })
    }

    @Test
    fun copyTakesTheSchedules() {
        createTask("Call Ada", tomorrow)

        // Copy mode fills in the source's name. Typing puts "Again " in front of it, and the copy
        // keeps the source's single schedule.
        screen.open(EditActivity.getParametersIntent(EditParameters.Copy(taskKey("Call Ada"))))
        screen.waitFor(hasSetTextAction() and hasText("Call Ada"))
        screen.nameField.performTextInput("Again ")
        screen.save()

        val copy = readBack().getValue("Again Call Ada")
        assertEquals(1, onDomain { copy.schedules.size })
    }

    @Test
    fun joinPutsTheTasksUnderTheNewOne() {
        createTask("Flour", tomorrow)
        createTask("Eggs", tomorrow)

        val joinables = listOf(taskKey("Flour"), taskKey("Eggs")).map { EditParameters.Join.Joinable(it) }
        screen.open(EditActivity.getParametersIntent(EditParameters.Join(joinables)))
        screen.type("Bake")
        screen.save()

        val tasks = readBack()
        // Both joined tasks come back as children of the new task, compared as a set so their
        // order does not matter.
        assertEquals(setOf("Flour", "Eggs"), onDomain { tasks.getValue("Bake").childTasks.map { it.name }.toSet() })
    }

    @Test
    fun shortcutWithParentTaskSavesAChildOfIt() {
        createTask("Trip", tomorrow)

        // The shortcut intent carries the parent's key. The wait is for a node showing "Trip" that
        // is not the name field, so the name field stays empty for the typing that follows.
        screen.open(EditActivity.getShortcutIntent(taskKey("Trip")))
        screen.waitFor(hasText("Trip") and !hasSetTextAction().and(hasImeAction(ImeAction.Done)))
        screen.type("Pack")
        screen.save()

        assertEquals("Trip", readBack().getValue("Pack").let { onDomain { it.parentTask!!.name } })
    }

    @Test
    fun assignedToTheOtherUserOfASharedProject() {
        // A shared project with one other member, given as email and name. The task is created
        // inside it.
        val projectKey = startWithSharedProject("Family", "ada@example.com" to "Ada")
        createTask("Call Ada", tomorrow, projectKey = projectKey)
        val taskKey = onDomain { DomainFactory.instance.rootTasksFactory.tasks.values.single().taskKey }

        val activity = screen.open(EditActivity.getParametersIntent(EditParameters.Edit(taskKey)))
        screen.click("Assigned to everyone")
        val dialog = screen.dialog("assignTo") as AlertDialog
        // Finds the "Local user" row by its adapter item and clicks it by position, with no view
        // and id 0. The positive button then confirms the choice.
        dialog.listView.performItemClick(null, (0 until dialog.listView.count).single { dialog.listView.adapter.getItem(it) == "Local user" }, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.settle()
        screen.save()

        val task = readBack().getValue("Call Ada")
        // Every current schedule interval's assignees are gathered, and they must be exactly the
        // other member's key derived from the email.
        assertEquals(
            setOf(UserData.getKey("ada@example.com")),
            onDomain { task.intervalInfo.getCurrentScheduleIntervals().flatMap { it.schedule.assignedTo }.toSet() },
        )
    }

    @Test
    fun backWithChangesAsksToDiscard() {
        val activity = screen.open()
        screen.type("Call Ada")
        activity.onBackPressed()
        screen.settle()

        // The back press with a typed name shows the discard dialog, and the screen stays open
        // until its positive button is pressed.
        val dialog = screen.dialog("discard") as AlertDialog
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.settle()

        assertTrue(activity.isFinishing)
        // After discarding, the screen is closing and no task was created.
        assertEquals(mapOf<String, Task>(), tasks())
    }
}
