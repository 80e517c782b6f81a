/*
 * Builds the display text of a schedule from its kind, days, time and range.
 */
package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.utils.Utils
import com.dalrolin.checkme.utils.time.getDisplayText
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.ScheduleData
import java.text.DateFormatSymbols

/**
 * The one-line text of a schedule; timePairCallback gives the text of its time.
 */
object ScheduleText {

    fun getScheduleText(scheduleData: ScheduleData, timePairCallback: (TimePair) -> String): String {
        val time = timePairCallback(scheduleData.timePair)

        return when (scheduleData) {
            is ScheduleData.Single -> "${scheduleData.date.getDisplayText()}, $time"
            is ScheduleData.Weekly -> scheduleData.run {
                // Every day is written only when the days equal DayOfWeek.set; otherwise the days
                // are sorted and joined with commas. An interval of 1 adds no prefix, so interval
                // 2 with days X and Y at time t gives Every 2 weeks: X, Y, t.
                val days = if (daysOfWeek == DayOfWeek.set) "Every day" else daysOfWeek.sorted().joinToString(", ")
                val weeks = if (interval > 1) "Every $interval weeks: " else ""

                "$weeks$days, $time" + getRangeText(from, until)
            }
            is ScheduleData.MonthlyDay -> scheduleData.run {
                "${Utils.ordinal(dayOfMonth)} day of the month" + getMonthText(beginningOfMonth, time) + getRangeText(from, until)
            }
            is ScheduleData.MonthlyWeek -> scheduleData.run {
                "${Utils.ordinal(weekOfMonth)} $dayOfWeek of the month" + getMonthText(beginningOfMonth, time) + getRangeText(from, until)
            }
            is ScheduleData.Yearly -> scheduleData.run { "${Yearly.getDateText(month, day)}, $time" + getRangeText(from, until) }
        }
    }

    /**
     * With beginningOfMonth false and time t this gives: from the end, t.
     */
    private fun getMonthText(beginningOfMonth: Boolean, time: String) =
        " from the ${if (beginningOfMonth) "start" else "end"}, $time"

    /**
     * Both bounds give (from F until U) after a space, a single bound gives only its own part, and
     * no bound gives an empty string.
     */
    private fun getRangeText(from: Any?, until: Any?) = listOfNotNull(from?.let { "from $it" }, until?.let { "until $it" })
        .takeIf { it.isNotEmpty() }
        ?.joinToString(" ", " (", ")")
        .orEmpty()

    object Child {

        // Shows the parent instance's name, then the date and time of the child's reminder.
        fun getScheduleText(parentInstanceName: String, dateTimePair: DateTimePair, timePairCallback: (TimePair) -> String) =
            "$parentInstanceName, ${dateTimePair.date.getDisplayText()}, ${timePairCallback(dateTimePair.timePair)}"
    }

    object Yearly {

        /**
         * month is 1-based: 1 gives the first month's name in the default locale, and 0 throws
         * ArrayIndexOutOfBoundsException.
         */
        fun getDateText(month: Int, day: Int) = "${DateFormatSymbols.getInstance().months[month - 1]} $day"
    }
}
