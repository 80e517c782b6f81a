/*
 * Robolectric checks of domain jobs on the factory from awaitDomain. Helpers find tasks by name,
 * build dates relative to today, run updates synchronously through AndroidDomainUpdater, and poll
 * the main looper for asynchronous results. The checks cover debug mode and project ordinals,
 * FixStuff's state manager, snackbar undo, copy, image download URLs, parent history weights, and
 * the time and project group views.
 */
package com.dalrolin.checkme.domainmodel

import android.graphics.Bitmap
import android.net.Uri
import com.dalrolin.checkme.ParentHistory
import com.dalrolin.checkme.domainmodel.extensions.createCustomTime
import com.dalrolin.checkme.domainmodel.extensions.getShowGroupData
import com.dalrolin.checkme.domainmodel.extensions.setEnd
import com.dalrolin.checkme.domainmodel.extensions.setDebugMode
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.domainmodel.updates.FixStuffDomainUpdate
import com.dalrolin.checkme.domainmodel.updates.SetProjectOrdinalDomainUpdate
import com.dalrolin.checkme.gui.base.SnackbarListener
import com.dalrolin.checkme.gui.instances.ShowGroupActivity
import com.dalrolin.checkme.gui.instances.drag.DropParent
import com.dalrolin.checkme.gui.instances.list.GroupListViewModel
import com.dalrolin.checkme.gui.utils.DeleteTaskSnackbarData
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.domain.TaskUndoData
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import io.reactivex.rxjava3.core.Maybe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DomainJobsTest {

    /**
     * JUnit makes a new instance for each test method, so this runs before every test.
     */
    private val domainFactory = awaitDomain()

    /**
     * single fails unless exactly one task has the name.
     */
    private fun task(name: String) = onDomain { domainFactory.rootTasksFactory.tasks.values.single { it.name == name } }

    /**
     * Today's date plus days, keeping the current time of day.
     */
    private fun inDays(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    /**
     * Runs action as a CompletableDomainUpdate named "test" with NotificationType.All, and blocks
     * until it completes.
     */
    private fun update(action: (DomainFactory) -> Unit) = CompletableDomainUpdate.create("test") { domainFactory, _ ->
        action(domainFactory)
        DomainUpdater.Params(false, DomainListenerManager.NotificationType.All)
    }.perform(AndroidDomainUpdater).blockingAwait()

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, which is at least 5 seconds,
     * before failing with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun debugModeAndProjectOrdinalAreSet() {
        AndroidDomainUpdater.setDebugMode(true).blockingAwait()
        assertTrue(onDomain { domainFactory.debugModeEnabled })

        val projectKey = onDomain { domainFactory.projectsFactory.privateProject.projectKey }
        // Sets the private project's ordinal to 5, with null and an empty set for the other
        // arguments.
        SetProjectOrdinalDomainUpdate(DomainListenerManager.NotificationType.All, projectKey, null, setOf(), Ordinal(java.math.BigDecimal(5)))
            .perform(AndroidDomainUpdater)
            .blockingAwait()
        assertEquals(Ordinal(java.math.BigDecimal(5)), onDomain { domainFactory.projectsFactory.privateProject.ordinal })
    }

    @Test
    fun fixStuffRunsOnceThroughTheStateManagerItWasGiven() {
        val stateManager = FixStuffDomainUpdate.StateManager()
        val fixStuff = onDomain { FixStuffDomainUpdate(domainFactory, stateManager, "test") }
        // A second FixStuffDomainUpdate on the same StateManager throws IllegalStateException
        // before anything runs.
        assertThrows(IllegalStateException::class.java) { onDomain { FixStuffDomainUpdate(domainFactory, stateManager, "again") } }

        fixStuff.perform(AndroidDomainUpdater).blockingAwait()

        // Performing the update marks the state manager done.
        assertTrue(stateManager.isDone)
        // The private project's owner name becomes the device name.
        assertEquals(domainFactory.deviceDbInfo.name, onDomain { domainFactory.projectsFactory.privateProject.ownerName })
    }

    @Test
    fun undoFromTheSnackbarRestoresTheRemovedChildTaskWithItsSchedule() {
        createTask("Shop", inDays(1))
        createTask("Milk", inDays(1))
        val (parent, task) = task("Shop") to task("Milk")
        // Makes Milk a child of Shop inside trackRootTaskIds.
        update { ProjectRootTaskIdTracker.trackRootTaskIds(it.rootTasksFactory) { parent.addChild(task, ExactTimeStamp.Local.now) } }
        val schedule = onDomain { task.schedules.single() }
        // Undo data for Milk: its key with its schedule, and the key of its one parent hierarchy.
        val taskUndoData = TaskUndoData().apply {
            taskKeys[task.taskKey] = schedule to null
            taskHierarchyKeys += onDomain { task.parentTaskHierarchies.single().taskHierarchyKey }
        }
        // Ends the task, its schedule and its hierarchy record at the same moment.
        update {
            val now = ExactTimeStamp.Local.now
            task.setEndData(now, false)
            schedule.scheduleRecord.setEnd(now.long, now.toOffset().offset)
            task.taskRecord.taskHierarchyRecords.values.single().endTime = now.long
        }

        fun snackbar(undo: Boolean) = object : SnackbarListener {

            override fun showSnackbar(message: SnackbarListener.Message, duration: Int, actionData: SnackbarListener.ActionData?) = Unit

            // Maybe.just(Unit) stands for pressing undo; Maybe.empty() for letting the snackbar
            // go.
            override fun showSnackbarRemovedMaybe(count: Int) = if (undo) Maybe.just(Unit) else Maybe.empty()
        }

        DeleteTaskSnackbarData(taskUndoData).show(snackbar(false)).blockingAwait()
        // Without undo, Milk stays ended.
        assertTrue(onDomain { task.endExactTimeStamp != null })

        DeleteTaskSnackbarData(taskUndoData).show(snackbar(true)).blockingAwait()
        // Undo clears the task's and schedule's end and makes Shop the parent again.
        assertEquals(listOf(null, null, "Shop"), onDomain { listOf(task.endExactTimeStamp, schedule.endExactTimeStamp, task.parentTask?.name) })
    }

    @Test
    fun copyTellsWhetherTheTaskHasOtherInstances() {
        // Water plants is created for tomorrow and the day after.
        createTask("Water plants", inDays(1), inDays(2))
        val task = task("Water plants")
        val instanceKey = onDomain { task.getInstances(null, null, noOpInstanceInfoComparator).first().instanceKey }

        val viewModel = GroupListViewModel()
        // Subscribes before copy, so the asynchronous result is caught.
        val copies = viewModel.copyInstanceKeyRelay.test()
        viewModel.copy(instanceKey)

        waitFor { copies.values().isNotEmpty() }
        // The true flag fits a task that still has another instance besides the copied one.
        assertEquals(listOf(GroupListViewModel.Data(instanceKey, true)), copies.values())
    }

    @Test
    fun downloadUrlFixerFillsAStoredImagesUrl() {
        // A 1 by 1 PNG written to the app's files folder.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "photo").apply {
            outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Uploads the file under the name "image1" and waits for the upload to finish.
        val stored = Uploader.getReference("image1").putFile(Uri.fromFile(file))
        waitFor { stored.isComplete }

        createTask("Photo", inDays(1))
        val task = task("Photo")
        // The task gets a remote image named "image1" without a download URL.
        update { task.setImage(it.deviceDbInfo, ImageState.Remote("image1")) }

        // Passes once the download URL has been filled in for that image.
        waitFor { onDomain { (task.getImage(domainFactory.deviceDbInfo) as ImageState.Remote).downloadUrl != null } }
    }

    @Test
    fun parentChoicesWeighNewestFirstAndArePersisted() {
        // the history is kept in one place for the whole run: start it empty
        ParentHistory.Storage.instance.write(listOf())
        // Loads the emptied history.
        ParentHistory.init()
        createTask("Shop", inDays(1))
        val task = task("Shop")
        val instanceKey = onDomain { task.getInstances(null, null, noOpInstanceInfoComparator).single().instanceKey }
        val sharedKey = ProjectKey.Shared("shared")

        ParentHistory.addEntry(ParentHistory.Entry.EditActivity(task.taskKey, null))
        ParentHistory.addEntry(ParentHistory.Entry.EditActivity(null, sharedKey))
        ParentHistory.addEntry(ParentHistory.Entry.EditActivity(task.taskKey, null))

        // The expected values fit 0.95 per step back from the newest entry. The task gets 1 for
        // the newest entry and 0.9025 for the oldest, 1.9025 in all; the shared project's single
        // middle entry gives 0.95.
        assertEquals(1.9025, onDomain { ParentHistory.getTaskWeight(task) }, 1e-9)
        assertEquals(0.95, ParentHistory.getProjectWeight(sharedKey), 1e-9)
        // A project with no entries weighs 0.
        assertEquals(0.0, ParentHistory.getProjectWeight(ProjectKey.Private("private")), 1e-9)
        // The instance carries its task's weight, rounded here to four decimals before comparing.
        assertEquals(mapOf(instanceKey to 1.9025), onDomain { ParentHistory.getInstanceWeightMap(domainFactory) }.mapValues { Math.round(it.value * 1e4) / 1e4 })

        val storage = ParentHistory.Storage.instance
        // All three entries were stored; the write below replaces them with one.
        assertEquals(3, storage.initial.blockingGet().size)
        storage.write(listOf(ParentHistory.Entry.EditInstances(instanceKey)))
        assertEquals(1, storage.initial.blockingGet().size)
    }

    @Test
    fun aTimeGroupShowsItsTimesInstancesWithTheDoneOnesApart() {
        // Tomorrow at the hour, minute 0, seconds as now.
        fun tomorrowAt(hour: Int) = inDays(1).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }
        createTask("Milk", tomorrowAt(9))
        createTask("Bread", tomorrowAt(9))
        createTask("Eggs", tomorrowAt(10))
        val bread = task("Bread")
        // Marks Bread's instance done.
        update { bread.getInstances(null, null, noOpInstanceInfoComparator).single().setDone(true, ExactTimeStamp.Local.now) }

        val nine = tomorrowAt(9)
        // Calendar months count from 0, so one is added.
        val date = Date(nine.get(Calendar.YEAR), nine.get(Calendar.MONTH) + 1, nine.get(Calendar.DAY_OF_MONTH))
        val timeStamp = TimeStamp(date, HourMinute(9, 0))
        fun showGroupData(showUngrouped: Boolean) = onDomain {
            domainFactory.getShowGroupData(
                ShowGroupActivity.Parameters.Time(timeStamp, showUngrouped, GroupTypeFactory.GroupingMode.Projects),
                SearchCriteria(),
            )
        }
        fun List<GroupTypeFactory.Bridge>.names() = map { (it as GroupTypeFactory.SingleBridge).instanceDescriptor.instanceData.name }

        val data = showGroupData(true)
        // The group name reads weekday, date and 09:00; a time group has no separate group time.
        assertEquals("${date.dayOfWeek}, $date, 09:00" to null, data.groupName to data.groupTime)
        // Milk alone: Eggs is at 10:00, and Bread, being done, is listed apart.
        assertEquals(listOf("Milk"), data.groupListDataWrapper.mixedInstanceDataCollection.bridges.names())
        assertEquals(listOf("Bread"), data.groupListDataWrapper.doneSingleBridges.names())
        // Shows the drop parent the group offers.
        assertEquals(DropParent.TopLevel(true), data.groupListDataWrapper.dropParent)

        // a private project's instances are never grouped by project, so they show only as ungrouped
        assertEquals(listOf<String>(), showGroupData(false).groupListDataWrapper.mixedInstanceDataCollection.bridges.names())

        // a custom time at the group's hour names it
        AndroidDomainUpdater.createCustomTime("Breakfast", DayOfWeek.values().associateWith { HourMinute(9, 0) }).blockingGet()
        // Once a custom time falls at 09:00, its name replaces the hour in the group name.
        assertEquals("${date.dayOfWeek}, $date, Breakfast", showGroupData(true).groupName)
    }

    @Test
    fun aProjectGroupShowsTheSharedProjectsInstancesAtItsTimeAfterTheNextStart() {
        // Returns the key of a shared project named "Family".
        val projectKey = startWithSharedProject("Family")
        val nine = inDays(1).apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }
        createTask("Milk", nine, projectKey = projectKey)
        createTask("Bread", nine)
        // Further reads use the restarted domain.
        val restarted = restartDomain()

        val date = Date(nine.get(Calendar.YEAR), nine.get(Calendar.MONTH) + 1, nine.get(Calendar.DAY_OF_MONTH))
        val data = onDomain {
            restarted.getShowGroupData(
                ShowGroupActivity.Parameters.Project(TimeStamp(date, HourMinute(9, 0)), projectKey, false, GroupTypeFactory.GroupingMode.Projects),
                SearchCriteria(),
            )
        }

        // A project group is named after the project, and its time is given separately.
        assertEquals("Family" to "${date.dayOfWeek}, $date, 09:00", data.groupName to data.groupTime)
        // The only bridge is the project's; Bread, created without projectKey, is not in it.
        val projectBridge = data.groupListDataWrapper.mixedInstanceDataCollection.bridges.single() as GroupTypeFactory.ProjectBridge
        assertEquals(listOf("Milk"), projectBridge.singleBridges.map { it.instanceDescriptor.instanceData.name })
    }
}
