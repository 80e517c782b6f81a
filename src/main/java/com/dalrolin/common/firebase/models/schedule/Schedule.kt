/*
 * Base of all schedules: reads key, time, project and start and end from a record, and turns a
 * range into date-times. getDateTimesInRange cuts the range at the schedule's and its task's end,
 * then hands it to the subclass helper for type-specific rules. matchesScheduleDateTime asks for a
 * one-step range at a given schedule date-time to check that the schedule yields it.
 */
package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.models.task.TaskParentEntry
import com.dalrolin.common.firebase.records.schedule.ScheduleRecord
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.ScheduleKey

/**
 * A rule on a top-level task that yields its date-times between the schedule's start and end.
 */
abstract class Schedule(val topLevelTask: Task, val scheduleRecord: ScheduleRecord) : TaskParentEntry {

    val key get() = ScheduleKey(topLevelTask.taskKey, scheduleRecord.id)

    val customTimeKey get() = scheduleRecord.customTimeKey

    val timePair get() = JsonTime.fromJson(scheduleRecord.time).toTimePair()

    /**
     * Resolves the time pair through the task's custom time provider.
     */
    val time get() = topLevelTask.customTimeProvider.getTime(timePair)

    val assignedTo get() = scheduleRecord.assignedTo

    val projectKey get() = scheduleRecord.projectKey

    val startExactTimeStamp get() = ExactTimeStamp.Local(scheduleRecord.startTime)

    override val endExactTimeStamp get() = scheduleRecord.endTime?.let { ExactTimeStamp.Local(it) }

    abstract val oldestVisible: OldestVisible

    protected abstract fun getDateTimesInRangeHelper(start: ExactTimeStamp?, end: ExactTimeStamp?): Sequence<DateTime>

    /**
     * The given range, ended where the schedule or its task ended; a null bound is open.
     */
    fun getDateTimesInRange(start: ExactTimeStamp?, givenEnd: ExactTimeStamp?): Sequence<DateTime> {
        // Example: given end 10:00, schedule end 9:00 and task still open gives end 9:00; all
        // three null leaves the range open.
        val end = listOfNotNull(givenEnd, endExactTimeStamp, topLevelTask.endExactTimeStamp).minOrNull()

        // An empty or inverted range yields nothing before the subclass helper runs.
        if (start != null && end != null && start >= end) return emptySequence()

        return getDateTimesInRangeHelper(start, end)
    }

    fun matchesScheduleDateTime(instanceScheduleKey: InstanceScheduleKey): Boolean {
        val scheduleDateTime = DateTime(instanceScheduleKey.scheduleDate, topLevelTask.customTimeProvider.getTime(instanceScheduleKey.scheduleTimePair))
        val exactTimeStamp = scheduleDateTime.timeStamp.toLocalExactTimeStamp()

        // The range covers just that one stamp; the pair check then makes sure the yielded
        // date-time is exactly the key's, not just another one at the same moment.
        return getDateTimesInRange(exactTimeStamp, ExactTimeStamp.Local(exactTimeStamp.long + 1)).any {
            it.toDateTimePair() == instanceScheduleKey.toDateTimePair()
        }
    }

    /**
     * Single schedules carry no oldest-visible state; repeating ones wrap a
     * RepeatingOldestVisible.
     */
    sealed class OldestVisible {

        object Single : OldestVisible()

        class Repeating(val repeatingOldestVisible: RepeatingSchedule.RepeatingOldestVisible) : OldestVisible()
    }
}
