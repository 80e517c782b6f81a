/*
 * Records for a task's schedules, one class per kind, each stored under schedules in the task's
 * record. The base class holds what every kind shares: time, start, end, project and assigned
 * users, read from the JSON it is given. RepeatingScheduleRecord adds from, until and
 * oldestVisible. Each subclass takes its own JSON out of the wrapper and throws at construction if
 * that JSON is missing. Each deleteFromParent removes the record from the task's map for its kind.
 */
package com.dalrolin.common.firebase.records.schedule

import com.dalrolin.common.firebase.json.schedule.RepeatingScheduleJson
import com.dalrolin.common.firebase.json.schedule.ScheduleJson
import com.dalrolin.common.firebase.json.schedule.ScheduleWrapper
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.utils.ScheduleId

/**
 * One entry of a task's schedules map: a wrapper in which only this record's kind is set.
 */
sealed class ScheduleRecord(
        protected val taskRecord: TaskRecord,
        final override val createObject: ScheduleWrapper,
        private val scheduleJson: ScheduleJson,
        private val projectRootDelegate: ProjectRootDelegate,
        val id: ScheduleId,
        isNew: Boolean,
) : RemoteRecord(isNew) {

    final override val key get() = "${taskRecord.key}/schedules/${id.value}"

    /**
     * Every kind must have a time; a null time throws here.
     */
    val time get() = scheduleJson.time!!

    /**
     * Parses the stored time again on each read.
     */
    val customTimeKey get() = JsonTime.fromJson(time).toTimePair().customTimeKey

    val startTime get() = scheduleJson.startTime

    val endTime get() = scheduleJson.endTime

    /**
     * Read from the schedule JSON's project key on each access.
     */
    val projectKey get() = projectRootDelegate.projectKey

    /**
     * The task record's helper decides how the assigned users are read, not the schedule.
     */
    val assignedTo get() = taskRecord.assignedToHelper.getAssignedTo(scheduleJson)
}

sealed class RepeatingScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        private val repeatingScheduleJson: RepeatingScheduleJson,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : ScheduleRecord(taskRecord, scheduleWrapper, repeatingScheduleJson, projectRootDelegate, id, isNew) {

    /**
     * Parsed on each read; null when the JSON holds no bound.
     */
    val from get() = repeatingScheduleJson.from?.let(Date::fromJson)

    val until get() = repeatingScheduleJson.until?.let(Date::fromJson)

    val oldestVisible get() = repeatingScheduleJson.oldestVisibleJson
}

/**
 * The same single JSON goes to the base class and is kept here for the date fields.
 */
class SingleScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : ScheduleRecord(taskRecord, scheduleWrapper, scheduleWrapper.singleScheduleJson!!, projectRootDelegate, id, isNew) {

    private val singleScheduleJson = scheduleWrapper.singleScheduleJson!!

    /**
     * Built from the stored year, month and day on each read.
     */
    val date get() = Date(singleScheduleJson.year, singleScheduleJson.month, singleScheduleJson.day)

    /**
     * Fails if a different record held this id in the task's map.
     */
    override fun deleteFromParent() = check(taskRecord.singleScheduleRecords.remove(id) == this)
}

/**
 * Requires weekly JSON in the wrapper; the other repeating kinds below each require their own.
 */
class WeeklyScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : RepeatingScheduleRecord(taskRecord, scheduleWrapper, scheduleWrapper.weeklyScheduleJson!!, projectRootDelegate, id, isNew) {

    private val weeklyScheduleJson = scheduleWrapper.weeklyScheduleJson!!

    val dayOfWeek get() = weeklyScheduleJson.dayOfWeek

    val interval get() = weeklyScheduleJson.interval

    override fun deleteFromParent() = check(taskRecord.weeklyScheduleRecords.remove(id) == this)
}

class MonthlyDayScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : RepeatingScheduleRecord(taskRecord, scheduleWrapper, scheduleWrapper.monthlyDayScheduleJson!!, projectRootDelegate, id, isNew) {

    private val monthlyDayScheduleJson = scheduleWrapper.monthlyDayScheduleJson!!

    val dayOfMonth get() = monthlyDayScheduleJson.dayOfMonth

    val beginningOfMonth get() = monthlyDayScheduleJson.beginningOfMonth

    override fun deleteFromParent() = check(taskRecord.monthlyDayScheduleRecords.remove(id) == this)
}

class MonthlyWeekScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : RepeatingScheduleRecord(taskRecord, scheduleWrapper, scheduleWrapper.monthlyWeekScheduleJson!!, projectRootDelegate, id, isNew) {

    private val monthlyWeekScheduleJson = scheduleWrapper.monthlyWeekScheduleJson!!

    val weekOfMonth get() = monthlyWeekScheduleJson.weekOfMonth

    val dayOfWeek get() = monthlyWeekScheduleJson.dayOfWeek

    val beginningOfMonth get() = monthlyWeekScheduleJson.beginningOfMonth

    override fun deleteFromParent() = check(taskRecord.monthlyWeekScheduleRecords.remove(id) == this)
}

class YearlyScheduleRecord(
        taskRecord: TaskRecord,
        scheduleWrapper: ScheduleWrapper,
        projectRootDelegate: ProjectRootDelegate,
        id: ScheduleId,
        isNew: Boolean,
) : RepeatingScheduleRecord(taskRecord, scheduleWrapper, scheduleWrapper.yearlyScheduleJson!!, projectRootDelegate, id, isNew) {

    private val yearlyScheduleJson = scheduleWrapper.yearlyScheduleJson!!

    val month get() = yearlyScheduleJson.month

    val day get() = yearlyScheduleJson.day

    override fun deleteFromParent() = check(taskRecord.yearlyScheduleRecords.remove(id) == this)
}
