/*
 * Robolectric test of adding a task to other tasks' reminders, taking one off, and swapping one
 * for another. reminders() restarts the domain and reports, for Earplugs, the parent instance
 * names of its schedule groups and of its visible instances. edit() reopens Earplugs in edit mode
 * from the current domain. Each save is checked after that restart, so the pairs show what was
 * stored.
 */
package com.dalrolin.checkme.gui.edit

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.restartDomain
import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class EditReminderChangeTest {

    @get:Rule
    val screen = EditScreen()

    init {
        // The domain must be running before any test creates tasks or opens the screen.
        awaitDomain()
    }

    /**
     * A time the given number of days ahead, on the hour. Concert falls on day 1 at 20:00 and
     * Market on day 2 at 10:00.
     */
    private fun inDays(days: Int, hour: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
    }

    // after the next start: the reminders the task is in, and the parents of its visible instances
    private fun reminders() = restartDomain().let { domainFactory ->
        onDomain {
            // Exactly one task may be named Earplugs; single throws if there is none or more than
            // one.
            val task = domainFactory.rootTasksFactory.tasks.values.single { it.name == "Earplugs" }

            // A visible instance with no parent would show up as null in the second list.
            ScheduleGroupChild.getGroups(task).map { it.parentInstance.name } to task.getInstances(null, null, noOpInstanceInfoComparator)
                .filter { it.isVisible(Instance.VisibilityOptions()) }
                .map { it.parentInstance?.name }
                .toList()
        }
    }

    /**
     * reminders() has restarted the domain, so the key is taken from the instance running now.
     */
    private fun edit() = awaitDomain().let { domainFactory ->
        val taskKey = onDomain { domainFactory.rootTasksFactory.tasks.values.single { it.name == "Earplugs" }.taskKey }

        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(taskKey)))
    }

    @Test
    fun aReminderTakenOffOrChangedHoldsTheTaskNoMore() {
        createTask("Concert", inDays(1, 20))
        createTask("Market", inDays(2, 10))

        screen.open()
        screen.type("Earplugs")
        // the new screen's own schedule, the one field whose text is a date and time, is taken off
        screen.click(hasClickAction() and hasAnyAncestor(hasText(", ", substring = true)))
        // The picker is opened anew for each reminder, and one entry is added each time.
        listOf("Concert", "Market").forEach {
            screen.click("Add to another reminder")
            screen.click(it)
        }
        screen.save()
        // Neither list has a null or an extra entry, so removing the own schedule left no visible
        // root instance behind.
        assertEquals(listOf("Concert", "Market") to listOf("Concert", "Market"), reminders())

        // the Concert entry taken off with its cancel icon
        edit()
        // Clicks the clickable node inside the entry whose text contains "Concert".
        screen.click(hasClickAction() and hasAnyAncestor(hasText("Concert", substring = true)))
        screen.save()
        assertEquals(listOf("Market") to listOf("Market"), reminders())

        // the Market entry opens the picker, and Concert is picked in its place
        edit()
        // Clicking the Market entry itself opens the picker, and Concert replaces Market.
        screen.click(hasText("Market", substring = true))
        screen.click("Concert")
        screen.save()
        assertEquals(listOf("Concert") to listOf("Concert"), reminders())
    }
}
