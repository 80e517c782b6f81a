package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.SingleScheduleRecord
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp

/**
 * Yields its one date-time even before the schedule was made, so an instance can be set in the past.
 */
class SingleSchedule(topLevelTask: Task, private val singleScheduleRecord: SingleScheduleRecord) : Schedule(topLevelTask, singleScheduleRecord) {

    val date get() = singleScheduleRecord.date

    val dateTime get() = DateTime(date, time)

    /**
     * A single schedule has no oldest visible date to limit it.
     */
    override val oldestVisible = OldestVisible.Single

    override fun getDateTimesInRangeHelper(start: ExactTimeStamp?, end: ExactTimeStamp?): Sequence<DateTime> {
        // Same [start, end) rule as elsewhere, but the schedule's start time is not applied.
        val exactTimeStamp = dateTime.timeStamp.toLocalExactTimeStamp()

        return if ((start == null || exactTimeStamp >= start) && (end == null || exactTimeStamp < end))
            sequenceOf(dateTime)
        else
            emptySequence()
    }

    /**
     * The one instance, of the given task, at the schedule's date-time.
     */
    fun getInstance(task: Task) = task.getInstance(dateTime)
}
