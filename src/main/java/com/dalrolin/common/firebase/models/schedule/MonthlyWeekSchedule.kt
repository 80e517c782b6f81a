/*
 * A monthly schedule on a weekday of a given week of the month, with its settings read from the
 * record.
 */
package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.MonthlyWeekScheduleRecord
import com.dalrolin.common.time.DayOfWeek
import firebase.models.schedule.generators.MonthlyWeekNextValidDateTimeSequenceGenerator

class MonthlyWeekSchedule(topLevelTask: Task, private val monthlyWeekScheduleRecord: MonthlyWeekScheduleRecord) :
        RepeatingSchedule(topLevelTask, monthlyWeekScheduleRecord) {

    val weekOfMonth get() = monthlyWeekScheduleRecord.weekOfMonth

    /**
     * The record keeps the weekday as an index into DayOfWeek.values(); an index out of range
     * throws.
     */
    val dayOfWeek get() = DayOfWeek.values()[monthlyWeekScheduleRecord.dayOfWeek]

    val beginningOfMonth get() = monthlyWeekScheduleRecord.beginningOfMonth

    /**
     * A new generator on each read, so record changes take effect.
     */
    override val dateTimeSequenceGenerator get() = MonthlyWeekNextValidDateTimeSequenceGenerator(weekOfMonth, dayOfWeek, beginningOfMonth)
}
