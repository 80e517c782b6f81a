/*
 * Exercises the domain models of one private project with no database behind them. The inner
 * Domain builds Task objects from TaskJson and creates new tasks with a weekly, a single or no
 * schedule. Its reload builds a fresh Domain from deep copies of each record's JSON, so assertions
 * made after it see only what was written. Edits that add tasks, children or schedules run inside
 * ProjectRootTaskIdTracker.trackRootTaskIds, and two tests check its effect on rootTaskKeys. The
 * tests cover instances in a range, moved and done instances, parent–child links, ordinals,
 * relevance and searching top-level instances.
 */
package com.dalrolin.common.firebase.models

import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.domain.TopLevelInstanceFetcher
import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.noscheduleorparent.NoScheduleOrParentJson
import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.schedule.WeeklyScheduleJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager
import com.dalrolin.common.firebase.models.project.PrivateOwnedProject
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.firebase.models.task.ChildrenUpdate
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.models.users.ProjectUser
import com.dalrolin.common.firebase.records.project.PrivateOwnedProjectRecord
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.relevance.InstanceRelevance
import com.dalrolin.common.relevance.ScheduleRelevance
import com.dalrolin.common.relevance.TaskRelevance
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.Time
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.ScheduleKey
import com.dalrolin.common.utils.UserKey
import com.dalrolin.common.utils.dateAndOrdinalInstanceInfoComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DomainModelsTest {

    /**
     * The same key is used for the project and for every schedule JSON.
     */
    private val projectKey = ProjectKey.Private("me")

    /**
     * A local timestamp on the whole hour; for example, at(Date(2024, 1, 9), 9) is 9:00 on Jan 9.
     */
    private fun at(date: Date, hour: Int) = ExactTimeStamp.Local(date, HourMinute(hour, 0).toHourMilli())

    /**
     * Matches the "09:00" written into each schedule JSON, so getInstance(DateTime(date, nine))
     * addresses scheduled instances.
     */
    private val nine = Time.Normal(HourMinute(9, 0))

    /**
     * Midnight on Jan 1 2024, a Monday; it is the start time of every task and schedule, so the
     * weekly schedule's first instance is that day.
     */
    private val start = at(Date(2024, 1, 1), 0)

    /**
     * The tasks of one private project, built from their JSON; reload() builds them again from what
     * their records hold.
     */
    private inner class Domain(taskJsons: Map<String, TaskJson> = mapOf()) : Task.Parent, TaskRecord.Parent {

        // getNewId ignores the path and counts up per Domain: "id1", "id2", and so on, so new
        // records get predictable, distinct ids within one Domain.
        private val databaseWrapper = object : DatabaseWrapper() {

            private var id = 0

            override fun getNewId(path: String) = "id${++id}"
        }

        // Keyed by taskKey and mutable, so newTask can register tasks; reload passes the old task
        // ids as the map keys.
        override val tasks = taskJsons.map { (id, json) -> Task(TaskRecord(id, json, databaseWrapper, this), this) }
                .associateBy { it.taskKey }
                .toMutableMap()

        // The single project; getProject returns it for whatever key is asked.
        val project = PrivateOwnedProject(PrivateOwnedProjectRecord(true, projectKey, PrivateOwnedProjectJson("me")), this)

        // Turns the requested time into a plain time of its hourMinute; the !! throws if that is
        // null.
        override val customTimeProvider = Task.CustomTimeProvider { Time.Normal(it.hourMinute!!) }

        override fun getProject(projectKey: ProjectKey<*>) = project

        // Deleting a record does nothing here, so tasks never leaves the map.
        override fun deleteTaskRecord(taskRecord: TaskRecord) = Unit

        // weekly takes precedence over single; with neither, the task gets a no-schedule-or-parent
        // record in this project. A single schedule is always set at 9:00 on the given date.
        fun newTask(name: String, weekly: WeeklyScheduleJson? = null, single: Date? = null) = ProjectRootTaskIdTracker.trackRootTaskIds(this) {
            val taskRecord = TaskRecord(TaskJson(name, start.long), databaseWrapper, this)

            when {
                weekly != null -> taskRecord.newWeeklyScheduleRecord(weekly)
                single != null -> taskRecord.newSingleScheduleRecord(SingleScheduleJson(start.long, year = single.year, month = single.month, day = single.day, time = "09:00", projectKey = projectKey.toJson()))
                else -> taskRecord.newNoScheduleOrParentRecord(NoScheduleOrParentJson(start.long, projectKey = projectKey.toJson()))
            }

            // Registered in tasks so that getTask and reload can find it.
            Task(taskRecord, this).also { tasks[it.taskKey] = it }
        }

        // Deep copies mean the new Domain shares no mutable JSON with this one; anything not
        // written into createObject does not survive.
        fun reload() = Domain(tasks.mapKeys { it.key.taskId }.mapValues { it.value.taskRecord.createObject.deepCopy() })

        // Maps a task of another Domain, usually the one before reload, to this Domain's task with
        // the same key; getValue throws if there is none.
        fun getTask(task: Task) = tasks.getValue(task.taskKey)
    }

    /**
     * Mondays at 9:00 from start; the day is stored as the DayOfWeek ordinal, and oldestVisible is
     * an optional date string.
     */
    private fun mondays(oldestVisible: String? = null) =
            WeeklyScheduleJson(start.long, dayOfWeek = DayOfWeek.MONDAY.ordinal, oldestVisibleJson = oldestVisible, time = "09:00", projectKey = projectKey.toJson())

    /**
     * Lists the dates of the instances between the two local times, converted to offset timestamps
     * and ordered by date and ordinal.
     */
    private fun Task.instanceDates(startExactTimeStamp: ExactTimeStamp.Local, endExactTimeStamp: ExactTimeStamp.Local) =
            getInstances(startExactTimeStamp.toOffset(), endExactTimeStamp.toOffset(), dateAndOrdinalInstanceInfoComparator)
                    .map { it.instanceDate }
                    .toList()

    @Test
    fun scheduleYieldsItsInstancesInARange() {
        val domain = Domain()
        val weekly = domain.newTask("weekly", weekly = mondays())
        val single = domain.newTask("single", single = Date(2024, 1, 10))

        // Jan 2 0:00 to Jan 22 9:00 gives Jan 8 and Jan 15. Jan 1 lies before the range, and the
        // Monday at Jan 22 9:00 is left out, so an instance exactly at the end is excluded.
        assertEquals(
                listOf(Date(2024, 1, 8), Date(2024, 1, 15)),
                weekly.instanceDates(at(Date(2024, 1, 2), 0), at(Date(2024, 1, 22), 9)),
        )

        // Every other week, counted from the schedule's start.
        assertEquals(
                listOf(Date(2024, 1, 1), Date(2024, 1, 15), Date(2024, 1, 29)),
                domain.newTask("fortnightly", weekly = mondays().copy(interval = 2)).instanceDates(start, at(Date(2024, 2, 1), 0)),
        )

        // A moved instance shows at its new date-time, not at its schedule's.
        val notifiedInstances = mutableMapOf<InstanceKey, Boolean>()
        // The Jan 8 instance, addressed by its scheduled date-time.
        val moved = weekly.getInstance(DateTime(Date(2024, 1, 8), nine))

        // Moved to Saturday Jan 20 9:00; the factory records each notified flag it is given.
        moved.setInstanceDateTime(
                object : Instance.ShownFactory {

                    override fun setNotified(instanceKey: InstanceKey, notified: Boolean) {
                        notifiedInstances[instanceKey] = notified
                    }
                },
                DateTime(Date(2024, 1, 20), nine),
        )

        // Jan 8 is gone and the moved instance is listed under its new date, before the excluded
        // Jan 22.
        assertEquals(
                listOf(Date(2024, 1, 15), Date(2024, 1, 20)),
                weekly.instanceDates(at(Date(2024, 1, 2), 0), at(Date(2024, 1, 22), 9)),
        )
        // Moving resets the notified flag: exactly one call, with false, for the moved instance.
        assertEquals(mapOf(moved.instanceKey to false), notifiedInstances)

        // The single task's one instance is Jan 10 9:00; a range that starts at 10:00 that day no
        // longer contains it.
        assertEquals(listOf(Date(2024, 1, 10)), single.instanceDates(start, at(Date(2024, 2, 1), 0)))
        assertEquals(listOf<Date>(), single.instanceDates(at(Date(2024, 1, 10), 10), at(Date(2024, 2, 1), 0)))
    }

    @Test
    fun doneInstanceIsWrittenAndReadBack() {
        val domain = Domain()
        val task = domain.newTask("weekly", weekly = mondays())
        val done = at(Date(2024, 1, 8), 10)

        // Done at 10:00, an hour after the instance's 9:00 time.
        task.getInstance(DateTime(Date(2024, 1, 8), nine)).setDone(true, done)

        val instance = domain.reload()
                .getTask(task)
                .getInstance(DateTime(Date(2024, 1, 8), nine))

        // The instance still exists after reload, so being done was written into the records.
        assertTrue(instance.exists())
        assertEquals(done, instance.done)

        // A done instance shows for a day, and only where Hack24.Show asks for it.
        assertFalse(instance.isVisible(Instance.VisibilityOptions()))
        // The two checks are one hour either side of a day after the done time: Jan 9 9:00 (23 h)
        // shows it, Jan 9 11:00 (25 h) does not.
        assertTrue(instance.isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(at(Date(2024, 1, 9), 9)))))
        assertFalse(instance.isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(at(Date(2024, 1, 9), 11)))))
    }

    @Test
    fun childUnderParentTaskIsWrittenAndReadBack() {
        val domain = Domain()
        val parent = domain.newTask("parent", single = Date(2024, 1, 10))
        val child = domain.newTask("child")

        // The link is made at Jan 2, inside the tracker like every other structural edit.
        ProjectRootTaskIdTracker.trackRootTaskIds(domain) { parent.addChild(child, at(Date(2024, 1, 2), 0)) }

        // Only the top-level task is listed in the project.
        assertEquals(setOf(parent.taskKey), domain.project.rootTaskParentDelegate.rootTaskKeys)

        val reloaded = domain.reload()
        val reloadedParent = reloaded.getTask(parent)
        val reloadedChild = reloaded.getTask(child)

        // The parent link survives reload, so it is stored in the records.
        assertEquals(parent.taskKey, reloadedChild.parentTask!!.taskKey)
        assertEquals(listOf(child.taskKey), reloadedParent.childTasks.map { it.taskKey })
        assertEquals(projectKey, reloadedChild.projectKey)

        val parentInstance = reloadedParent.getInstance(DateTime(Date(2024, 1, 10), nine))
        // single() fails unless the Jan 10 parent instance has exactly one child instance.
        val childInstance = parentInstance.childInstances.single()

        assertEquals(child.taskKey, childInstance.task.taskKey)
        assertEquals(parentInstance, childInstance.parentInstance)
        // The child has no schedule of its own; its only instance in January is on the parent's
        // date.
        assertEquals(listOf(Date(2024, 1, 10)), reloadedChild.instanceDates(start, at(Date(2024, 2, 1), 0)))
    }

    @Test
    fun childScheduleUnderAParentInstanceIsWrittenAndReadBack() {
        val domain = Domain()
        val parent = domain.newTask("parent", single = Date(2024, 1, 10))
        val child = domain.newTask("child", weekly = mondays())
        // Taken before the update, to name the parent instance the child is placed under.
        val parentInstanceKey = parent.getInstance(DateTime(Date(2024, 1, 10), nine)).instanceKey

        // getUpdateChildrenData works out from the child and the target parent instance what
        // updateChildren then applies; the factory here ignores notified changes.
        ProjectRootTaskIdTracker.trackRootTaskIds(domain) {
            // The weekly task has many visible instances, so none is reused: a schedule is made.
            ChildrenUpdate.updateChildren(
                    child,
                    object : Instance.ShownFactory {

                        override fun setNotified(instanceKey: InstanceKey, notified: Boolean) = Unit
                    },
                    ChildrenUpdate.getUpdateChildrenData(child, listOf(ScheduleDataChild(parentInstanceKey))),
            )
        }

        // The parent's task now loads the child's.
        assertEquals(setOf(child.taskKey), parent.taskRecord.rootTaskParentDelegate.rootTaskKeys)

        val reloadedChild = domain.reload().getTask(child)

        // After reload the child has exactly one schedule group, tied to the chosen parent
        // instance.
        assertEquals(
                listOf(parentInstanceKey),
                ScheduleGroupChild.getGroups(reloadedChild).map { it.parentInstance.instanceKey },
        )
        // Looked up by key through the child's parent, the parent instance has the child's
        // instance as its only child.
        assertEquals(
                reloadedChild.taskKey,
                reloadedChild.parent.getInstance(parentInstanceKey).childInstances.single().task.taskKey,
        )
    }

    @Test
    fun ordinalSetThroughTaskOrdinalManagerIsWrittenAndReadBack() {
        val domain = Domain()
        val task = domain.newTask("weekly", weekly = mondays())
        val instance = task.getInstance(DateTime(Date(2024, 1, 8), nine))

        // The ordinal 5 is set for the Jan 8 instance, as of Jan 3.
        task.ordinalManager.setData(
                TaskOrdinalManager.Key(instance, false),
                TaskOrdinalManager.Value.Data(Ordinal(5.toBigDecimal()), false),
                at(Date(2024, 1, 3), 0),
        )

        // The value is visible on the instance at once, before any reload.
        assertEquals(Ordinal(5.toBigDecimal()), instance.ordinal)

        val reloadedTask = domain.reload().getTask(task)

        // The ordinal is still there after reload, so it was written into the task's records.
        assertEquals(Ordinal(5.toBigDecimal()), reloadedTask.getInstance(DateTime(Date(2024, 1, 8), nine)).ordinal)
        // Another week's instance matches the entry by its time alone.
        assertEquals(Ordinal(5.toBigDecimal()), reloadedTask.getInstance(DateTime(Date(2024, 1, 15), nine)).ordinal)
    }

    @Test
    fun taskRelevanceKeepsWhatIsStillVisible() {
        val domain = Domain()
        // The oldest visible date is Jan 10, and now is Jan 20.
        val task = domain.newTask("weekly", weekly = mondays("2024-01-10"))
        val now = at(Date(2024, 1, 20), 0)

        // Ended before the oldest date that may still show, so nothing of it is visible any more.
        ProjectRootTaskIdTracker.trackRootTaskIds(domain) {
            // A second weekly schedule, on Fridays, ended on Jan 5 before the oldest visible date.
            task.taskRecord.newWeeklyScheduleRecord(mondays("2024-01-10").copy(endTime = at(Date(2024, 1, 5), 0).long, dayOfWeek = DayOfWeek.FRIDAY.ordinal))
        }

        // Marking Jan 8 and Jan 15 done makes them existing instances; Jan 8 falls before Jan 10
        // and Jan 15 after it.
        listOf(8, 15).forEach { task.getInstance(DateTime(Date(2024, 1, it), nine)).setDone(true, at(Date(2024, 1, it), 10)) }

        val taskRelevances = domain.tasks.mapValues { TaskRelevance(it.value) }
        // Only existing instances, here the two done ones, get a relevance entry to be marked.
        val instanceRelevances = task.existingInstances
                .values
                .associate { it.instanceKey to InstanceRelevance(it) }
                .toMutableMap<InstanceKey, InstanceRelevance>()
        val scheduleRelevances = mutableMapOf<ScheduleKey, ScheduleRelevance>()

        // Marks the task's relevant schedules and instances in the maps passed in, with the other
        // inputs left empty.
        taskRelevances.getValue(task.taskKey).setRelevant(taskRelevances, mapOf(), instanceRelevances, scheduleRelevances, now, listOf())

        // Only the schedule without an end is relevant; the ended Friday one is dropped.
        assertEquals(
                setOf(task.schedules.single { it.endExactTimeStamp == null }.key),
                scheduleRelevances.filterValues { it.relevant }.keys,
        )

        // The instance before the oldest visible date is no longer relevant.
        assertEquals(
                setOf(task.getInstance(DateTime(Date(2024, 1, 15), nine)).instanceKey),
                instanceRelevances.filterValues { it.relevant }.keys,
        )
    }

    @Test
    fun topLevelInstanceFetcherReturnsRootInstancesMatchingASearch() {
        val domain = Domain()
        val milk = domain.newTask("Buy milk", weekly = mondays())
        val parent = domain.newTask("Call mom", single = Date(2024, 1, 10))
        val child = domain.newTask("Ask about milk")

        // The child is placed under the parent from start, so it has no top-level instances of its
        // own.
        ProjectRootTaskIdTracker.trackRootTaskIds(domain) { parent.addChild(child, start) }

        // A minimal user, needed only to start the search context.
        val user = object : ProjectUser {

            override val id = UserKey("me")
            override val name = "me"
            override val photoUrl: String? = null
        }

        // Searches "milk" over Jan 1 0:00 to Jan 16 0:00 in the single project, with now at start.
        val instances = TopLevelInstanceFetcher(domain) { mapOf(projectKey to domain.project) }.getRootInstances(
                TopLevelInstanceFetcher.Parameters(
                        start.toOffset(),
                        at(Date(2024, 1, 16), 0).toOffset(),
                        dateAndOrdinalInstanceInfoComparator,
                        SearchContext.startSearch(SearchCriteria(SearchCriteria.Search.Query("milk")), user),
                ),
                start,
        ).toList()

        // The parent is found through its child; neither child instances nor the other tasks' show.
        assertEquals(
                listOf(
                        milk.taskKey to Date(2024, 1, 1),
                        milk.taskKey to Date(2024, 1, 8),
                        parent.taskKey to Date(2024, 1, 10),
                        milk.taskKey to Date(2024, 1, 15),
                ),
                instances.map { it.first.task.taskKey to it.first.instanceDate },
        )
        // Only the parent's instance has matchesSearch false: "Call mom" does not contain the
        // query, while every milk instance matches by its own name.
        assertEquals(listOf(true, true, false, true), instances.map { it.second.matchesSearch })
    }
}
