/*
 * Creates two tasks, opens ShowTasksActivity with a copy-tasks intent for both, and waits for the
 * names that the domain thread supplies. A click on one name must start EditActivity with Copy
 * parameters for that task's key.
 */
package com.dalrolin.checkme.gui.tasks

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.gui.edit.EditActivity
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.utils.getCopyTasksIntent
import com.dalrolin.checkme.gui.utils.getParcelableExtraSafe
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ShowTasksActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun copyingSeveralTasksListsThemAndPickingOneOpensTheEditorToCopyIt() {
        val domainFactory = awaitDomain()
        createTask("Milk", Calendar.getInstance())
        createTask("Bread", Calendar.getInstance())
        // Sorted by name, Bread comes first and Milk second, so taskKeys[1] is Milk's key.
        val taskKeys = onDomain { domainFactory.rootTasksFactory.tasks.values.sortedBy { it.name }.map { it.taskKey } }

        val activity = Robolectric.buildActivity(ShowTasksActivity::class.java, getCopyTasksIntent(taskKeys)).setup().get()
        // the names come from the domain thread
        for (attempt in 1..250) {
            // Up to 250 polls, 20 ms apart, each running the main looper's queued work; if Milk
            // never shows, the loop just ends and the asserts below fail.
            shadowOf(Looper.getMainLooper()).idle()
            if (rule.onAllNodesWithText("Milk").fetchSemanticsNodes().isNotEmpty()) break
            Thread.sleep(20)
        }
        rule.onNodeWithText("Bread").assertExists()
        rule.onNodeWithText("Milk").performClick()

        // Robolectric records the intent the click started instead of launching it.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(EditActivity::class.java.name, intent.component!!.className)
        // The editor must be asked to copy Milk, the task that was clicked.
        assertEquals(taskKeys[1], intent.getParcelableExtraSafe<EditParameters.Copy>(EditActivity.KEY_PARAMETERS)!!.copySource.taskKey)
    }
}
