/*
 * A yearly schedule on a fixed month and day, both read from the record and passed to a generator
 * built anew on each read.
 */
package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.YearlyScheduleRecord
import firebase.models.schedule.generators.YearlyNextValidDateTimeSequenceGenerator

class YearlySchedule(topLevelTask: Task, private val yearlyScheduleRecord: YearlyScheduleRecord) :
        RepeatingSchedule(topLevelTask, yearlyScheduleRecord) {

    val month get() = yearlyScheduleRecord.month

    val day get() = yearlyScheduleRecord.day

    override val dateTimeSequenceGenerator get() = YearlyNextValidDateTimeSequenceGenerator(month, day)
}
