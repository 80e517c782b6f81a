package com.dalrolin.checkme.gui.edit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.input.ImeAction
import androidx.fragment.app.DialogFragment
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.domainmodel.onDomain
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * Drives EditActivity in a test: one screen at a time, the one before closed, and each step waits
 * for the node it acts on, as the screen's data comes from the domain thread in several hops.
 */
class EditScreen : TestRule {

    /**
     * The rule is empty because Robolectric starts the activity in open(), not the compose rule.
     */
    val composeRule = createEmptyComposeRule()

    /**
     * This is null until the first open(), and it holds one screen at a time.
     */
    private var screen: ActivityController<EditActivity>? = null

    override fun apply(base: Statement, description: Description): Statement = composeRule.apply(
        object : Statement() {

            // The clean-up sits in finally, so it runs even when the test body fails.
            override fun evaluate() {
                shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

                try {
                    base.evaluate()
                } finally {
                    // its view model's domain listeners fetch no more for the tests after this one
                    screen?.get()?.editViewModel?.stop()
                    // and the io scheduler a gallery image was picked with is the usual one again
                    RxJavaPlugins.reset()
                }
            }
        },
        description,
    )

    fun open(intent: Intent = Intent(MyApplication.instance, EditActivity::class.java)): EditActivity {
        // The previous screen is taken down in lifecycle order. On the first open there is none,
        // and the safe calls skip it.
        screen?.pause()?.stop()?.destroy()
        screen = Robolectric.buildActivity(EditActivity::class.java, intent).setup()

        // The method returns only once the name field exists, so a caller can type straight away.
        return screen!!.get().also {
            settle()
            waitFor(nameMatcher)
        }
    }

    // the work queued on the main and domain threads, several times for the hops between them
    fun settle() {
        // Each round lets main-thread work queue domain work and lets the domain's answer queue
        // main-thread work. The last waitForIdle takes the final answer.
        repeat(4) {
            composeRule.waitForIdle()
            onDomain { }
        }
        composeRule.waitForIdle()
    }

    fun waitFor(matcher: SemanticsMatcher) = composeRule.onNode(matcher).also {
        // This waits up to 10 seconds for a match. Actions on the returned node fail if more than
        // one node matches, so matchers must pick out a single node.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The name field is the text field whose keyboard action is Done.
     */
    private val nameMatcher = hasSetTextAction() and hasImeAction(ImeAction.Done)

    val nameField get() = waitFor(nameMatcher)

    val noteField get() = waitFor(hasSetTextAction() and hasText("Note"))

    fun type(name: String, note: String? = null) {
        // The text is inserted into what the field already holds; it does not replace it.
        nameField.performTextInput(name)
        note?.let { noteField.performTextInput(it) }
    }

    fun click(text: String) = click(hasText(text))

    fun click(matcher: SemanticsMatcher) {
        waitFor(matcher).performClick()
        settle()
    }

    // the screen's dialog shown under this tag, once what the main looper has queued has run
    fun dialog(tag: String): Dialog {
        val fragmentManager = screen!!.get().supportFragmentManager
        composeRule.waitUntil(10_000) {
            // Idling inside the wait lets the pending fragment transaction run and the dialog
            // show.
            composeRule.waitForIdle()
            (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true
        }

        // The wait above has seen the dialog showing, so requireDialog finds it.
        return (fragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    // an image picked from the gallery for the task
    fun pickGalleryImage() {
        // the picked image is copied on the io scheduler: here at once, so that it is there before the save
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        click("Add an image")
        click("Gallery")

        val activity = shadowOf(screen!!.get())
        // The file holds three bytes, which is just enough for a copy to have content.
        val file = File(MyApplication.context.filesDir, "sketch.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result goes to the activity that the Gallery click started for a result.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    fun save() {
        // The save button has no text, so it is found by its content description.
        waitFor(hasContentDescription("Save")).performClick()
        settle()
    }

    fun assertShown(vararg texts: String) = texts.forEach { waitFor(hasText(it)).assertIsDisplayed() }

    /**
     * Unlike assertShown, this checks once and does not wait, so text that only goes away later
     * still fails.
     */
    fun assertNotShown(vararg texts: String) = texts.forEach { composeRule.onNode(hasText(it)).assertDoesNotExist() }
}
