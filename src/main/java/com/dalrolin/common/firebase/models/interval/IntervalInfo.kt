package com.dalrolin.common.firebase.models.interval

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.models.task.TaskParentEntry

/**
 * A task's schedules and hierarchies, and what currently places it.
 */
class IntervalInfo(private val task: Task) {

    val scheduleIntervals get() = task.schedules.map(::ScheduleInterval)

    /**
     * Empty for an ended task, even when its schedules themselves have no end.
     */
    fun getCurrentScheduleIntervals() = scheduleIntervals.filter { task.endExactTimeStamp == null && it.schedule.endExactTimeStamp == null }

    val parentHierarchyIntervals get() = task.parentTaskHierarchies.map(::HierarchyInterval)

    val childHierarchyIntervals get() = task.childTaskHierarchies.map(::HierarchyInterval)

    /**
     * A current parent hierarchy first, then a current schedule, then a current project entry; for
     * an ended task, the entry that ended last.
     */
    val projectIdTaskParentEntry: TaskParentEntry
        get() {
            val entries = task.parentTaskHierarchies + task.schedules + task.noScheduleOrParents

            // Needs at least one entry, and with none current every entry must have an end time,
            // or this throws.
            return entries.firstOrNull { it.endExactTimeStamp == null } ?: entries.maxByOrNull { it.endExactTimeStamp!! }!!
        }
}
