package com.dalrolin.common.firebase.models.schedule

import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.RepeatingScheduleRecord
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.soywiz.klock.days
import firebase.models.schedule.generators.DateTimeSequenceGenerator

/**
 * A schedule that repeats between its optional from and until dates (both inclusive).
 */
abstract class RepeatingSchedule(topLevelTask: Task, private val repeatingScheduleRecord: RepeatingScheduleRecord) :
        Schedule(topLevelTask, repeatingScheduleRecord) {

    val from get() = repeatingScheduleRecord.from

    val until get() = repeatingScheduleRecord.until

    /**
     * until is inclusive, so the end is the following midnight: until day D ends at the start of
     * day D + 1.
     */
    private val untilExactTimeStamp get() = until?.plus(1.days)?.toMidnightExactTimeStamp()

    /**
     * Where the schedule ends by its end time or its until date, whichever comes first.
     */
    val intrinsicEndExactTimeStamp get() = listOfNotNull(endExactTimeStamp, untilExactTimeStamp).minOrNull()

    /**
     * Parsed from the record on each read; a null value means none was worked out yet.
     */
    override val oldestVisible get() = OldestVisible.Repeating(RepeatingOldestVisible.fromJson(repeatingScheduleRecord.oldestVisible))

    protected abstract val dateTimeSequenceGenerator: DateTimeSequenceGenerator

    /**
     * Repeats from when the schedule was made, or from its from date if later.
     */
    override fun getDateTimesInRangeHelper(start: ExactTimeStamp?, end: ExactTimeStamp?): Sequence<DateTime> {
        // The latest of the range start, the schedule's start and midnight of from; the schedule's
        // start is always there, so the !! holds.
        val fromStart = listOfNotNull(start, startExactTimeStamp, from?.toMidnightExactTimeStamp()).maxOrNull()!!
        // The earliest of the range end and the end after until; null when both are open.
        val untilEnd = listOfNotNull(end, untilExactTimeStamp).minOrNull()

        // An empty or inverted window yields nothing without running the generator.
        if (untilEnd != null && fromStart >= untilEnd) return emptySequence()

        return dateTimeSequenceGenerator.generate(fromStart, untilEnd, time)
    }

    /**
     * The oldest schedule date whose instance may still be visible: None before any was worked out,
     * Ended when none can be any more. Stored as a date's JSON, or "ended".
     */
    sealed class RepeatingOldestVisible {

        companion object {

            private const val ENDED = "ended"

            /**
             * Anything but null or "ended" must parse as a date.
             */
            fun fromJson(json: String?) = when (json) {
                null -> None
                ENDED -> Ended
                else -> Present(Date.fromJson(json))
            }
        }

        abstract fun matchesScheduleDate(scheduleDate: Date): Boolean

        object None : RepeatingOldestVisible() {

            override fun matchesScheduleDate(scheduleDate: Date) = true
        }

        data class Present(val date: Date) : RepeatingOldestVisible() {

            /**
             * Inclusive: the oldest visible date itself still matches.
             */
            override fun matchesScheduleDate(scheduleDate: Date) = scheduleDate >= date
        }

        object Ended : RepeatingOldestVisible() {

            override fun matchesScheduleDate(scheduleDate: Date) = false
        }
    }
}
