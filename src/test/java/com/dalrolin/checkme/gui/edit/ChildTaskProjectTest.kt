/*
 * Robolectric tests of where the edit screen puts a child task's project. One path uses the parent
 * picker with the override switch, the other a join that keeps each task's project. The screen is
 * driven through EditScreen, and placements are read from the domain inside onDomain. The first
 * test also reads them after restartDomain, so they come from a new start. It first saves Seeds
 * under the private Garden but in the shared Band project, then turns the override off and expects
 * Seeds to fall back to the private project.
 */
package com.dalrolin.checkme.gui.edit

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.restartDomain
import com.dalrolin.checkme.domainmodel.startWithSharedProject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ChildTaskProjectTest {

    @get:Rule
    val screen = EditScreen()

    /**
     * One day from now; every task created here gets it as its reminder.
     */
    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    /**
     * Root tasks keyed by name. Names must be unique within a test, because associateBy keeps only
     * the last task for a repeated name.
     */
    private fun tasks() = onDomain { DomainFactory.instance.rootTasksFactory.tasks.values.associateBy { it.name } }

    // each task's parent and project, as the domain has them
    private fun placement(name: String) = tasks().getValue(name).let { onDomain { it.parentTask?.name to it.projectKey } }

    private val overrideText = "Override the parent task's project"

    // on when the child task has a project of its own; waited for in that state, as the screen's
    // state is worked out on the computation scheduler
    private fun overrideSwitch(on: Boolean) = screen.waitFor((if (on) isOn() else isOff()) and hasAnyAncestor(hasText(overrideText)))

    /**
     * A getter, so the private project's key is read from the current DomainFactory instance on
     * every use.
     */
    private val privateProjectKey get() = onDomain { DomainFactory.instance.projectsFactory.privateProject.projectKey }

    @Test
    fun childTaskInASharedProjectUnderAPrivateParent() {
        // The shared project's key that is returned is what the placements below are compared
        // with.
        val band = startWithSharedProject("Band")
        createTask("Garden", tomorrow)

        screen.open()
        screen.type("Seeds")
        screen.click("Parent task")
        screen.click("Garden")
        // A child of a private parent starts with no project of its own, so the switch is off
        // until it is clicked.
        overrideSwitch(on = false)
        screen.click(overrideText)
        overrideSwitch(on = true)
        screen.click("Band")
        screen.save()

        // Restarting means the next check sees what was stored, not just the live objects.
        restartDomain()
        assertEquals("Garden" to band, placement("Seeds"))
        // read back from the database's JSON
        assertEquals(band.toJson(), tasks().getValue("Seeds").let { onDomain { it.taskRecord.taskHierarchyRecords.values.single().createObject.projectKey!! } })

        // Reopened in edit mode. The wait for the Band project row shows the saved project has
        // loaded before the switch state is checked.
        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(tasks().getValue("Seeds").taskKey)))
        screen.waitFor(hasText("Project") and hasText("Band"))
        overrideSwitch(on = true)
        screen.click(overrideText)
        screen.save()
        // With the override off, Seeds keeps Garden as parent and takes the private project, even
        // without a restart.
        assertEquals("Garden" to privateProjectKey, placement("Seeds"))
    }

    @Test
    fun joinKeepingTheProjectsLeavesEachChildInItsOwn() {
        val band = startWithSharedProject("Band")
        createTask("Drums", tomorrow, projectKey = band)
        createTask("Seeds", tomorrow)

        // Drums sits in Band and Seeds in the private project, so the two children start out in
        // different projects.
        val joinables = listOf("Drums", "Seeds").map { EditParameters.Join.Joinable(tasks().getValue(it).taskKey) }
        screen.open(EditActivity.getParametersIntent(EditParameters.Join(joinables)))
        screen.type("Weekend")
        // Choosing to join all future reminders brings up the project choice, and "Keep the
        // projects" is picked there.
        screen.click("Join all future reminders")
        screen.click("Keep the projects")
        screen.save()
        (screen.dialog("confirmJoin") as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Saving a join asks for confirmation in the confirmJoin dialog, and nothing is checked
        // until its positive button has run and the screen has settled.
        screen.settle()

        assertEquals("Weekend" to band, placement("Drums"))
        assertEquals("Weekend" to privateProjectKey, placement("Seeds"))
    }
}
