/*
 * Marks a task, and recursively what it links to, as relevant. setRelevant sets the flag once,
 * then marks undeleted task hierarchies, child tasks, visible root instances, qualifying schedules
 * and a schedule parent entry. It passes the same relevance maps on, so each linked object marks
 * its own links in turn. setRemoteRelevant must run afterwards and marks custom times and the
 * task's project.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.schedule.RepeatingSchedule
import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.firebase.models.schedule.SingleSchedule
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleKey
import com.dalrolin.common.utils.TaskHierarchyKey
import com.dalrolin.common.utils.TaskKey

class TaskRelevance(val task: Task) {

    var relevant = false
        private set

    fun setRelevant(
        taskRelevances: Map<TaskKey, TaskRelevance>,
        taskHierarchyRelevances: Map<TaskHierarchyKey, TaskHierarchyRelevance>,
        instanceRelevances: Map<InstanceKey, InstanceRelevance>,
        scheduleRelevances: Map<ScheduleKey, ScheduleRelevance>,
        now: ExactTimeStamp.Local,
        source: List<String>,
    ) {
        // Tasks that are already marked stop here. The flag is set before any recursion below, so
        // a cycle through hierarchies or children that leads back to this task ends at this check.
        if (relevant) return

        relevant = true

        task.intervalInfo
            .run { parentHierarchyIntervals + childHierarchyIntervals }
            .asSequence()
            .filter { hierarchyInterval ->
                val hierarchyExactTimeStamp = task.getHierarchyExactTimeStamp(now)

                // A hierarchy interval counts only when both the interval and its task hierarchy
                // are undeleted at the task's hierarchy timestamp for now.
                hierarchyInterval.notDeletedOffset(hierarchyExactTimeStamp) &&
                        hierarchyInterval.taskHierarchy.notDeletedOffset(hierarchyExactTimeStamp)
            }
            .forEach { taskHierarchyRelevances.getValue(it.taskHierarchy.taskHierarchyKey).setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now) }

        task.childTasks
            .forEach { taskRelevances.getValue(it.taskKey).setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now, source) }

        // without oldest visible data, fall back to plain visibility; otherwise any matching entry counts
        fun Instance.filterOldestVisible(now: ExactTimeStamp.Local, assumeRootVisible: Boolean = false): Boolean {
            val oldestVisibles = getOldestVisibles()

            return if (oldestVisibles.isEmpty()) {
                isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(now), isOnline = true))
            } else {
                // Each Single entry tests visibility with the given root assumption, and each
                // Repeating entry tests whether this instance's schedule date matches; one true
                // result is enough.
                oldestVisibles.map {
                    when (it) {
                        Schedule.OldestVisible.Single -> isVisible(
                            Instance.VisibilityOptions(
                                Instance.VisibilityOptions.Hack24.Show(now),
                                assumeRoot = assumeRootVisible,
                                isOnline = true,
                            )
                        )
                        is Schedule.OldestVisible.Repeating -> it.repeatingOldestVisible.matchesScheduleDate(scheduleDate)
                    }
                }.any { it }
            }
        }

        // Only root instances that pass the filter with assumeRootVisible true are marked.
        // getValue needs each of them to already have an entry, or it throws
        // NoSuchElementException.
        task.existingInstances
            .values
            .filter { it.isRootInstance && it.filterOldestVisible(now, true) }
            .map { instanceRelevances.getValue(it.instanceKey) }
            .forEach { it.setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now) }

        task.intervalInfo
            .scheduleIntervals
            .filter {
                // Single schedules count when their instance is visible. Any schedule type other
                // than single or repeating throws UnsupportedOperationException.
                when (val schedule = it.schedule) {
                    is SingleSchedule -> {
                        val instance = schedule.getInstance(schedule.topLevelTask)

                        instance.isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(now)))
                    }
                    is RepeatingSchedule -> {
                        when (val repeatingOldestVisible = schedule.oldestVisible.repeatingOldestVisible) {
                            RepeatingSchedule.RepeatingOldestVisible.None -> true
                            is RepeatingSchedule.RepeatingOldestVisible.Present -> {
                                // A Present date counts when its midnight is no later than the
                                // intrinsic end. With the end at midnight of day 9 and an oldest
                                // visible date of day 10, the interval is dropped; a null end
                                // always keeps it.
                                val date = repeatingOldestVisible.date.toMidnightExactTimeStamp()

                                schedule.intrinsicEndExactTimeStamp.let { it == null || date <= it }
                            }
                            RepeatingSchedule.RepeatingOldestVisible.Ended -> false
                        }
                    }
                    else -> throw UnsupportedOperationException()
                }
            }
            .map { scheduleRelevances.getOrPut(it.schedule) }
            .forEach { it.setRelevant() }

        // When the parent entry is a schedule, its relevance is created if missing and then
        // marked. For a single schedule, its instance is marked too, but only when one is returned
        // and it exists.
        val projectIdTaskParentEntry = task.intervalInfo.projectIdTaskParentEntry
        if (projectIdTaskParentEntry is Schedule) {
            scheduleRelevances.getOrPut(projectIdTaskParentEntry).setRelevant()

            if (projectIdTaskParentEntry is SingleSchedule) {
                val instance = projectIdTaskParentEntry.getInstance(projectIdTaskParentEntry.topLevelTask)
                if (instance?.exists() == true)
                    instanceRelevances.getValue(instance.instanceKey).setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now)
            }
        }
    }

    fun setRemoteRelevant(
        customTimeRelevanceCollection: CustomTimeRelevanceCollection,
        remoteProjectRelevances: Map<ProjectKey<*>, RemoteProjectRelevance>,
    ) {
        // Must follow setRelevant on this task; otherwise check throws IllegalStateException.
        check(relevant)

        // Only schedules that carry a custom time key mark a custom time relevance. The owning
        // project must already have an entry in the map for the getValue call below.
        task.intervalInfo
            .scheduleIntervals
            .mapNotNull { it.schedule.customTimeKey }
            .map { customTimeRelevanceCollection.getRelevance(it) }
            .forEach { it.setRelevant() }

        remoteProjectRelevances.getValue(task.project.projectKey).setRelevant()
    }
}
