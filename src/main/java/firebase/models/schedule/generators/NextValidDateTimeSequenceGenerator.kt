/*
 * Builds a lazy sequence of schedule date-times. Subclasses give the first date for the start day
 * and each following date. The sequence stops at the first date after the end day. Each date then
 * becomes a DateTime unless its scheduled time falls before the start time on the start day, or at
 * or after the end time on the end day.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMilli
import com.dalrolin.common.time.Time
import com.soywiz.klock.Date

abstract class NextValidDateTimeSequenceGenerator : DateTimeSequenceGenerator {

    companion object {

        /**
         * Keeps the date while it is on or before the end day and returns null past it; a null end
         * keeps every date.
         */
        fun Date.filterEnd(endDateSoy: Date?): Date? {
            if (endDateSoy == null)
                return this

            return if (this <= endDateSoy)
                this
            else
                null
        }
    }

    protected abstract fun getFirstDateSoy(near: Date): Date

    protected abstract fun getNextDateSoy(date: Date): Date

    /**
     * generateSequence stops at the first null, so the first date past the end day ends the
     * sequence; with no end date the sequence never ends.
     */
    private fun getDateSequence(startDate: Date, endDate: Date?) = generateSequence({
        getFirstDateSoy(startDate).filterEnd(endDate)
    }) {
        getNextDateSoy(it).filterEnd(endDate)
    }

    override fun generate(startExactTimeStamp: ExactTimeStamp, endExactTimeStamp: ExactTimeStamp?, scheduleTime: Time): Sequence<DateTime> {
        val startDate = startExactTimeStamp.dateSoy

        val endDate = endExactTimeStamp?.dateSoy

        return getDateSequence(startDate, endDate).mapNotNull {
            val isStartDate = (it == startDate)

            // The time of day is bounded from below only on the start day, and from above only on
            // the end day.
            val startHourMilli = startExactTimeStamp.takeIf { isStartDate }?.hourMilli

            val endHourMilli = if (it == endDate) endExactTimeStamp?.hourMilli else null

            getDateTimeInDate(it, startHourMilli, endHourMilli, scheduleTime)
        }
    }

    private fun getDateTimeInDate(date: Date, startHourMilli: HourMilli?, endHourMilli: HourMilli?, scheduleTime: Time): DateTime? {
        // Lazy because the hour and minute depend on the day of week and are needed only when a
        // bound applies.
        val hourMilli = lazy {
            val hourMinute = scheduleTime.getHourMinute(DayOfWeek.fromDateSoy(date))

            hourMinute.toHourMilli()
        }

        // The start bound is inclusive: with a 10:00 start, a 09:30 slot on the start day is
        // dropped and a 10:00 slot is kept.
        return if (startHourMilli != null && startHourMilli > hourMilli.value)
            null
        else if (endHourMilli != null && endHourMilli <= hourMilli.value)
            null
        else
            DateTime(com.dalrolin.common.time.Date(date), scheduleTime)
    }
}
