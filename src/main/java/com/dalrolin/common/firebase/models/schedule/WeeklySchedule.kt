package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.WeeklyScheduleRecord
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import firebase.models.schedule.generators.WeeklyNextValidDateTimeSequenceGenerator

/**
 * On a day of the week, every interval weeks counted from the from date (or the schedule's start).
 */
class WeeklySchedule(topLevelTask: Task, private val weeklyScheduleRecord: WeeklyScheduleRecord) :
        RepeatingSchedule(topLevelTask, weeklyScheduleRecord) {

    /**
     * The record holds one day, stored as its index in DayOfWeek.values(), so an index outside
     * that range throws.
     */
    val daysOfWeek get() = setOf(DayOfWeek.values()[weeklyScheduleRecord.dayOfWeek])

    val interval get() = weeklyScheduleRecord.interval

    override val dateTimeSequenceGenerator get() = WeeklyNextValidDateTimeSequenceGenerator(daysOfWeek)

    // Weeks run from Sunday; the epoch day 0 was a Thursday.
    private fun Date.weekIndex() = (toDateTimeSoy().unixMillisLong / (24 * 60 * 60 * 1000) + 4) / 7

    override fun getDateTimesInRangeHelper(start: ExactTimeStamp?, end: ExactTimeStamp?): Sequence<DateTime> {
        val dateTimes = super.getDateTimesInRangeHelper(start, end)
        // With an interval of 1 every week qualifies, so the generator's dates pass unfiltered.
        if (interval == 1) return dateTimes

        val referenceWeek = (from ?: Date(startExactTimeStamp.dateSoy)).weekIndex()

        // For example, with reference week 100 and interval 2, week 102 is kept and week 103
        // dropped. A negative exact multiple also leaves remainder 0, so earlier weeks follow the
        // same cycle.
        return dateTimes.filter { (it.date.weekIndex() - referenceWeek) % interval == 0L }
    }
}
