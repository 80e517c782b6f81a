/*
 * A monthly schedule on a set day of the month; reads dayOfMonth and beginningOfMonth from the
 * record.
 */
package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.MonthlyDayScheduleRecord
import firebase.models.schedule.generators.MonthlyDayNextValidDateTimeSequenceGenerator

class MonthlyDaySchedule(topLevelTask: Task, private val monthlyDayScheduleRecord: MonthlyDayScheduleRecord) :
        RepeatingSchedule(topLevelTask, monthlyDayScheduleRecord) {

    val dayOfMonth get() = monthlyDayScheduleRecord.dayOfMonth

    val beginningOfMonth get() = monthlyDayScheduleRecord.beginningOfMonth

    /**
     * A new generator on each read, so record changes take effect at once.
     */
    override val dateTimeSequenceGenerator get() = MonthlyDayNextValidDateTimeSequenceGenerator(dayOfMonth, beginningOfMonth)
}
