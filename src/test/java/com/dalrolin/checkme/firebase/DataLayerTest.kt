/*
 * Tests the records against the Firebase Realtime Database as Robolectric runs it. save turns the
 * change map that each record's getValues fills into a single updateChildren call on the root,
 * then idles the main looper so that writes and listener callbacks are delivered. The DatabaseRead
 * classes return observables that are tested on the root reference; they emit the stored JSON and,
 * while still subscribed, each later change. The tests cover the write diffs, the round trip of
 * fields and instance keys, and the cached first value that a read gives to its next subscriber.
 */
package com.dalrolin.checkme.firebase

import android.os.Looper
import com.dalrolin.checkme.firebase.database.PrivateOwnedProjectDatabaseRead
import com.dalrolin.checkme.firebase.database.TaskDatabaseRead
import com.dalrolin.checkme.firebase.database.UsersDatabaseRead
import com.dalrolin.common.VersionInfo
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.domain.DeviceInfo
import com.dalrolin.common.domain.UserInfo
import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.taskhierarchies.TaskHierarchyJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.dalrolin.common.firebase.models.ordinal.DateOrDayOfWeek
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.project.PrivateOwnedProjectRecord
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.firebase.records.users.MyUserRecord
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    /**
     * A single database root serves both the writes and the reads, so every value that is read
     * comes from the saves here.
     */
    private val rootReference = FirebaseDatabase.getInstance().reference
    private val databaseWrapper = AndroidDatabaseWrapper(rootReference)

    private val projectKey = ProjectKey.Private("project")
    /**
     * Built once, then changed and saved again by the first and the last test.
     */
    private val projectRecord = PrivateOwnedProjectRecord(true, projectKey, PrivateOwnedProjectJson("owner", 1))

    /**
     * A provider with no tasks, which is all that tracking needs here.
     */
    private val rootTaskProvider = object : OwnedProject.RootTaskProvider {

        override val tasks = mapOf<TaskKey, Task>()
    }

    /**
     * A parent whose delete does nothing, so the records can be built without a project around
     * them.
     */
    private val taskParent = object : TaskRecord.Parent {

        override fun deleteTaskRecord(taskRecord: TaskRecord) = Unit
    }

    private val date = Date(2025, 6, 1)

    /**
     * Record creation and new child records in these tests run inside this block.
     */
    private fun <T> tracking(action: () -> T) = ProjectRootTaskIdTracker.trackRootTaskIds(rootTaskProvider, action)

    private fun newTaskRecord() = tracking { TaskRecord(TaskJson("task", 1), databaseWrapper, taskParent) }

    /**
     * Every entry has the same key (this date at 10:00), so two entries differ only in their
     * ordinal and their update time.
     */
    private fun ordinalEntry(ordinal: String, updated: Long) = TaskOrdinalManager.Entry(
            TaskOrdinalManager.Key(null, DateOrDayOfWeek.Date(date), TimePair(HourMinute(10, 0)), false),
            TaskOrdinalManager.Value(ExactTimeStamp.Local(updated), TaskOrdinalManager.Value.Data(Ordinal.fromJson(ordinal), false)),
    )

    /**
     * Firebase delivers its writes' results and its listeners on the main looper, which
     * Robolectric runs only when asked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * getValues adds the paths that changed since the last call, so calling this also clears those
     * changes.
     */
    private fun RemoteRecord.values() = mutableMapOf<String, Any?>().also(::getValues)

    private fun save(vararg records: Pair<String, RemoteRecord>) {
        // Each path is prefixed with its root, e.g. a task's "<key>/name" becomes
        // "tasks/<key>/name", and all the records go in one update.
        rootReference.updateChildren(records.flatMap { (root, record) -> record.values().map { "$root/${it.key}" to it.value } }.toMap())
        idle()
    }

    @Test
    fun recordsAreWrittenReadBackAndTheirChangesSeen() {
        val taskRecord = newTaskRecord()
        tracking {
            taskRecord.newSingleScheduleRecord(SingleScheduleJson(1, year = 2025, month = 6, day = 1, time = "10:00", projectKey = projectKey.toJson()))
            taskRecord.newTaskHierarchyRecord(TaskHierarchyJson("parentTask", 1))
        }
        taskRecord.ordinalDelegate.addEntry(ordinalEntry("1.5", 2))

        val userInfo = UserInfo("user@example.com", "user", "uid")
        val userRecord = MyUserRecord(databaseWrapper, true, UserWrapper(UserJson(userInfo.email, userInfo.name)), userInfo.key)

        save(DatabaseWrapper.TASKS to taskRecord, DatabaseWrapper.PRIVATE_PROJECTS to projectRecord, DatabaseWrapper.USERS to userRecord)

        // Subscribed before the looper runs, so these observers see the first value and then the
        // later saves.
        val tasks = TaskDatabaseRead(taskRecord.taskKey).getResult(rootReference).test()
        val projects = PrivateOwnedProjectDatabaseRead(projectKey).getResult(rootReference).test()
        val users = UsersDatabaseRead().getResult(rootReference).test()
        idle()
        // createObject is the JSON the record holds, so equality shows that every field survived
        // the round trip.
        assertEquals(listOf(taskRecord.createObject), tasks.values().map { it.value })
        assertEquals(listOf(projectRecord.createObject), projects.values().map { it.value })
        // the app's own start may add its local user meanwhile
        assertEquals(listOf(userRecord.createObject), users.values().map { it.value!!.getValue(userInfo.key.key) }.distinct())

        taskRecord.name = "renamed"
        projectRecord.ordinal = Ordinal.fromJson("2.5")
        userRecord.photoUrl = "photo"
        // Adds device data under "device" with the token and the version numbers 3 and 35.
        userRecord.setToken(DeviceDbInfo(DeviceInfo(userInfo, "token"), "device"), VersionInfo(3, 35))
        // This save writes only the fields changed above, and the open observers receive the new
        // values.
        save(DatabaseWrapper.TASKS to taskRecord, DatabaseWrapper.PRIVATE_PROJECTS to projectRecord, DatabaseWrapper.USERS to userRecord)

        assertEquals(taskRecord.createObject, tasks.values().last().value)
        assertEquals("renamed", tasks.values().last().value!!.name)
        assertEquals("2.5", projects.values().last().value!!.ordinal)
        val userJson = users.values().last().value!!.getValue(userInfo.key.key).userData
        assertEquals("photo", userJson.photoUrl)
        // The model is copied from the value that was read, so only the token and the version
        // numbers are checked.
        assertEquals(UserJson.DeviceData("token", 3, 35, userJson.deviceDatas.getValue("device").model), userJson.deviceDatas["device"])
    }

    @Test
    fun aSavedRecordWritesOnlyItsChangesAndDeletedChildrenAsNull() {
        val taskRecord = newTaskRecord()
        // A new record writes itself whole under its own key on the first call; the call after it
        // finds nothing.
        assertEquals(setOf(taskRecord.key), taskRecord.values().keys)
        assertEquals(mapOf<String, Any?>(), taskRecord.values())

        // Setting endData to null adds no path to the map below, since no endData shows up in it.
        taskRecord.endData = null
        val hierarchyJson = TaskHierarchyJson("parentTask", 1)
        val hierarchyRecord = tracking { taskRecord.newTaskHierarchyRecord(hierarchyJson) }
        taskRecord.name = "renamed"
        // A changed field is written at its own path, while a new child record is written whole at
        // its key.
        assertEquals(mapOf("${taskRecord.key}/name" to "renamed", hierarchyRecord.key to hierarchyJson), taskRecord.values())

        val first = ordinalEntry("1", 1)
        val second = ordinalEntry("2", 2)
        taskRecord.ordinalDelegate.setEntries(mapOf("a" to first, "b" to second))
        // Flushes the first entries, so the next map holds only the difference between a, b and a,
        // c.
        taskRecord.values()
        taskRecord.ordinalDelegate.setEntries(mapOf("a" to first, "c" to second))

        hierarchyRecord.delete()
        // b was dropped and becomes null, c is new and is written whole, a is unchanged and
        // absent, and the deleted hierarchy is nulled at its key.
        assertEquals(
                mapOf("${taskRecord.key}/ordinalEntries/b" to null, "${taskRecord.key}/ordinalEntries/c" to second.toJson(), hierarchyRecord.key to null),
                taskRecord.values(),
        )
        // delete also removes the hierarchy from the task's map.
        assertTrue(taskRecord.taskHierarchyRecords.isEmpty())
    }

    @Test
    fun aTaskReadBackHasItsInstancesUnderTheSameKeys() {
        val taskRecord = newTaskRecord()
        // The instance is keyed by a custom time, while its parent below uses a plain hour and
        // minute, so both kinds of key are encoded.
        val customTimeKey = InstanceScheduleKey(date, TimePair(CustomTimeKey(UserKey("user"), CustomTimeId("time"))))
        val parentKey = InstanceKey(TaskKey("parent"), InstanceScheduleKey(date, TimePair(HourMinute(9, 30))))
        taskRecord.newInstanceRecord(InstanceJson(), customTimeKey).parentInstanceKey = parentKey
        save(DatabaseWrapper.TASKS to taskRecord)

        val tasks = TaskDatabaseRead(taskRecord.taskKey).getResult(rootReference).test()
        idle()
        // A new record is built from the JSON read back under the same id, as loading does.
        val readBack = TaskRecord(taskRecord.id, tasks.values().single().value!!, databaseWrapper, taskParent)
        assertEquals(setOf(customTimeKey), readBack.instanceRecords.keys)
        // Both the map key and the parent key decode to values equal to the ones written.
        assertEquals(parentKey, readBack.instanceRecords.getValue(customTimeKey).parentInstanceKey)
    }

    @Test
    fun aCachedValueComesFirstAndTheDatabaseValueOnlyIfItDiffers() {
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord)
        val read = PrivateOwnedProjectDatabaseRead(projectKey)
        // The first subscription only fills the read's cached value; disposing it ends the
        // listener.
        read.getResult(rootReference).test().also { idle() }.dispose()

        val equal = read.getResult(rootReference).test()
        // The cached value is emitted before the looper runs.
        assertEquals(listOf("owner"), equal.values().map { it.value!!.ownerName })
        idle()
        // The database then gives an equal value, which is not emitted again.
        assertEquals(1, equal.values().size)
        equal.dispose()

        projectRecord.ownerName = "new owner"
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord)
        val changed = read.getResult(rootReference).test()
        idle()
        // A changed stored value follows the stale cached one.
        assertEquals(listOf("owner", "new owner"), changed.values().map { it.value!!.ownerName })
    }
}
