/*
 * Lists a task's visible child instances that sit under parent instances, sorted by the parent's
 * top-level date-time. getGroups cross-checks this list against the task's current single
 * schedules and fails if any schedule's parent instance, or the schedule itself, is missing from
 * the groups.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.interval.ScheduleInterval
import com.dalrolin.common.firebase.models.schedule.SingleSchedule
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.utils.ScheduleDataChild

data class ScheduleGroupChild(
    val instance: Instance,
    val parentInstance: Instance,
    val topLevelInstanceDateTime: DateTime,
) {

    companion object {

        fun getGroups(task: Task): List<ScheduleGroupChild> {
            // Single schedules among the current intervals, each paired with its instance's
            // parent; schedules whose instance has no parent are dropped.
            val parentInstanceSchedules = task.intervalInfo
                .getCurrentScheduleIntervals()
                .asSequence()
                .map(ScheduleInterval::schedule)
                .filterIsInstance<SingleSchedule>()
                .map { singleSchedule -> singleSchedule to singleSchedule.getInstance(task).parentInstance }
                .mapNotNull { (schedule, instance) -> instance?.let { schedule to it } }
                .toList()

            val parentSchedules = parentInstanceSchedules.map(Pair<SingleSchedule, Instance>::first)
            val parentInstances = parentInstanceSchedules.map(Pair<SingleSchedule, Instance>::second)

            // Keeps only existing instances in Parent state that are not hidden and whose
            // top-level instance is validly created.
            val groups = task.existingInstances
                .values
                .asSequence()
                .filter { it.parentState is Instance.ParentState.Parent }
                .filter { !it.hidden }
                .filter { it.topLevelInstance.isValidlyCreated() }
                .map {
                    // Throws if parentInstance is null, even though the Parent state filter above
                    // has passed.
                    val parentInstance = it.parentInstance!!

                    ScheduleGroupChild(
                        it,
                        parentInstance,
                        parentInstance.topLevelInstance.instanceDateTime,
                    )
                }
                .toList()

            // check throws IllegalStateException if any scheduled parent instance has no matching
            // group.
            check(groups.map(ScheduleGroupChild::parentInstance).containsAll(parentInstances))

            // An instance contributes a schedule only when exactly one interval matches and that
            // interval's schedule is a SingleSchedule.
            val groupSchedules = groups
                .mapNotNull { groupChild ->
                    groupChild.instance
                        .getMatchingScheduleIntervals(false)
                        .singleOrNull()
                        ?.schedule
                        ?.let { it as? SingleSchedule }
                }

            check(groupSchedules.containsAll(parentSchedules))

            return groups.sortedBy(ScheduleGroupChild::topLevelInstanceDateTime)
        }
    }

    val scheduleData get() = ScheduleDataChild(parentInstance.instanceKey)
}
