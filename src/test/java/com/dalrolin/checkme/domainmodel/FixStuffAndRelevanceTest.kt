/*
 * Checks the fixes and the relevance pass that a started domain runs after a delay of one minute.
 * Once the domain is up, the test swaps the computation scheduler for a TestScheduler, so that
 * minute passes only when restartAndLetAMinutePass advances it. Tasks are built with the shared
 * helpers and with update, which wraps each change in a tracked domain update. Results are then
 * read on the domain thread with onDomain, or from firebase-database.json in the app's files dir.
 * Each test checks what the pass kept, removed or rewrote, both in memory and in that stored file.
 */
package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.domainmodel.extensions.createCustomTime
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FixStuffAndRelevanceTest {

    /**
     * Virtual time: delayed work scheduled on it runs only when advanceTimeBy is called.
     */
    private val testScheduler = TestScheduler()

    // the minute a started domain waits before its fixes runs on the test's clock from here on
    private val domainFactory = awaitDomain().also { RxJavaPlugins.setComputationSchedulerHandler { testScheduler } }

    /**
     * Removes the scheduler handler, so a later test does not get this test's frozen clock.
     */
    @After
    fun resetScheduler() = RxJavaPlugins.reset()

    /**
     * single throws when no task, or more than one task, has the name, so each test keeps its task
     * names unique.
     */
    private fun task(name: String) = onDomain { domainFactory.rootTasksFactory.tasks.values.single { it.name == name } }

    /**
     * Calendar carries over month and year ends, so inDays(-2) on the 1st gives a day in the
     * previous month.
     */
    private fun inDays(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    private fun update(action: (DomainFactory, ExactTimeStamp.Local) -> Unit) = CompletableDomainUpdate.create("test") { domainFactory, now ->
        ProjectRootTaskIdTracker.trackRootTaskIds(domainFactory.rootTasksFactory) { action(domainFactory, now) }
        // The same params as createTask; blockingAwait returns only after the update has been
        // performed.
        DomainUpdater.Params(false, DomainListenerManager.NotificationType.All)
    }.perform(AndroidDomainUpdater).blockingAwait()

    private fun addChild(parentName: String, childName: String) {
        val parent = task(parentName)
        // The child is a new task that starts now and is attached under the parent found before
        // the update.
        update { domainFactory, now -> parent.addChild(domainFactory.rootTasksFactory.newTask(TaskJson(childName, now.long)), now) }
    }

    // the tick, then the update it starts, run on the domain thread before this lower priority read
    private fun restartAndLetAMinutePass() = restartDomain().also {
        // Fires the one-minute wait started by the restart above.
        testScheduler.advanceTimeBy(1, TimeUnit.MINUTES)
        // The fixes have finished before the stored JSON is read.
        assertEquals(true, onDomain { it.fixStuffStateManager.isDone })
    }

    private fun storedJson() = JSONObject(File(RuntimeEnvironment.getApplication().filesDir, "firebase-database.json").readText())

    @Test
    fun fixStuffRunsByItselfAfterTheStartAndSavesItsFixes() {
        // The private project is stored under the device user's key.
        val projectKey = domainFactory.deviceDbInfo.key.key
        // Writes a wrong owner name straight into the database, so the fixes have something to
        // correct.
        FirebaseDatabase.getInstance().reference.child("privateProjects/$projectKey/ownerName").setValue("Someone else")

        restartAndLetAMinutePass()

        // The correction reached the stored file, not only memory.
        assertEquals(domainFactory.deviceDbInfo.name, storedJson().getJSONObject("privateProjects").getJSONObject(projectKey).getString("ownerName"))
    }

    @Test
    fun anEndedTaskWithALongDoneInstanceIsDeletedAndTheCurrentOnesStay() {
        // Milk has a reminder tomorrow and is current; Old's reminder was two days ago.
        createTask("Milk", inDays(1))
        createTask("Old", inDays(-2))
        addChild("Milk", "Pack")
        val milk = task("Milk")
        val old = task("Old")
        // A current custom time at 9:00 on every day, which the pass must keep.
        AndroidDomainUpdater.createCustomTime("Breakfast", DayOfWeek.values().associateWith { HourMinute(9, 0) }).blockingGet()
        update { _, now ->
            milk.getInstances(null, null, noOpInstanceInfoComparator).single().setDone(true, now)
            // Old's instance is marked done 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms before now.
            old.getInstances(null, null, noOpInstanceInfoComparator).single().setDone(true, ExactTimeStamp.Local(now.long - 2 * 24 * 60 * 60 * 1000))
            old.setEndData(now, false)
        }

        // An extension so that the same checks run after the pass and again after a plain restart;
        // Old missing from the map shows it was removed.
        fun DomainFactory.assertKept() {
            // name to schedules, parent hierarchies and stored instances
            assertEquals(
                mapOf("Milk" to listOf(1, 0, 1), "Pack" to listOf(0, 1, 0)),
                onDomain { rootTasksFactory.tasks.values.associate { it.name to listOf(it.schedules.size, it.parentTaskHierarchies.size, it.existingInstances.size) } },
            )
            // The custom time survives even though no task in this test uses it.
            assertEquals(listOf("Breakfast"), onDomain { currentRemoteCustomTimes.map { it.name } })
        }

        restartAndLetAMinutePass().assertKept()
        val storedTasks = storedJson().getJSONObject("tasks")
        // Only Milk and Pack remain under the stored tasks node.
        assertEquals(setOf("Milk", "Pack"), storedTasks.keys().asSequence().map { storedTasks.getJSONObject(it).getString("name") }.toSet())
        // Old's id appears nowhere in the stored JSON, so no record under another key refers to it
        // either.
        assertEquals(false, storedJson().toString().contains(old.taskKey.taskId))

        // A restart without the minute reads the same state back from the database, so the removal
        // persists.
        restartDomain().assertKept()
    }

    @Test
    fun anEndedTaskIsKeptWhileItsParentOrChildIsCurrent() {
        createTask("Trip", inDays(1))
        createTask("Home", inDays(1))
        addChild("Trip", "Pack")
        addChild("Home", "Socks")
        // Trip is ended but has the current child Pack; Socks is ended but sits under the current
        // Home.
        val ended = listOf(task("Trip"), task("Socks"))
        update { _, now -> ended.forEach { it.setEndData(now, false) } }

        val restarted = restartAndLetAMinutePass()
        // Neither ended task is removed, because each is linked to a current task.
        assertEquals(setOf("Trip", "Pack", "Home", "Socks"), onDomain { restarted.rootTasksFactory.tasks.values.map { it.name }.toSet() })
    }
}
