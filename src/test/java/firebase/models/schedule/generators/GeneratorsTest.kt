/*
 * Checks each calendar generator by turning its first timestamps at 9:00 into dates and comparing
 * them with hand-worked calendars for 2024 to 2028. The helpers fix the time of day, so the hour
 * of a start or end decides whether that day's 9:00 falls inside the range.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.Time
import org.junit.Assert.assertEquals
import org.junit.Test

class GeneratorsTest {

    private val nine = Time.Normal(HourMinute(9, 0))

    private fun at(date: Date, hour: Int, minute: Int = 0) = ExactTimeStamp.Local(date, HourMinute(hour, minute).toHourMilli())

    /**
     * Takes at most count items, so a sequence with no end stays finite; with an end the list can
     * be shorter, as in the weekly cases.
     */
    private fun DateTimeSequenceGenerator.dates(start: ExactTimeStamp, end: ExactTimeStamp? = null, count: Int = 10) =
        generate(start, end, nine).take(count).map { it.date }.toList()

    @Test
    fun weeklyKeepsTheHoursWithinTheRange() {
        val generator = WeeklyNextValidDateTimeSequenceGenerator(setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY))

        // Monday the 1st at 9:00 is before the start; Monday the 15th at 9:00 is past the end.
        assertEquals(
            listOf(Date(2024, 1, 3), Date(2024, 1, 8), Date(2024, 1, 10)),
            generator.dates(at(Date(2024, 1, 1), 10), at(Date(2024, 1, 15), 8, 30)),
        )

        // The end is exclusive, and a time on the start is kept.
        assertEquals(
            listOf(Date(2024, 1, 1), Date(2024, 1, 3)),
            generator.dates(at(Date(2024, 1, 1), 9), at(Date(2024, 1, 8), 9)),
        )
    }

    @Test
    fun monthlyDayPastTheMonthsEndFallsOnItsLastDay() {
        // A day of 31 is clamped to each month's length: February 2024 has 29 days and April has
        // 30.
        assertEquals(
            listOf(Date(2024, 1, 31), Date(2024, 2, 29), Date(2024, 3, 31), Date(2024, 4, 30)),
            MonthlyDayNextValidDateTimeSequenceGenerator(31, true).dates(at(Date(2024, 1, 1), 0), count = 4),
        )

        // Counted from the end, starting after this month's date.
        assertEquals(
            listOf(Date(2024, 2, 28), Date(2024, 3, 30)),
            MonthlyDayNextValidDateTimeSequenceGenerator(2, false).dates(at(Date(2024, 1, 30), 10), count = 2),
        )
    }

    @Test
    fun monthlyWeekCountsFromEitherEnd() {
        assertEquals(
            listOf(Date(2024, 1, 9), Date(2024, 2, 13), Date(2024, 3, 12)),
            MonthlyWeekNextValidDateTimeSequenceGenerator(2, DayOfWeek.TUESDAY, true).dates(at(Date(2024, 1, 1), 0), count = 3),
        )

        // Last Fridays: January 31 is a Wednesday, February 29 a Thursday and March 31 a Sunday,
        // so the dates are the 26th, 23rd and 29th.
        assertEquals(
            listOf(Date(2024, 1, 26), Date(2024, 2, 23), Date(2024, 3, 29)),
            MonthlyWeekNextValidDateTimeSequenceGenerator(1, DayOfWeek.FRIDAY, false).dates(at(Date(2024, 1, 1), 0), count = 3),
        )
    }

    @Test
    fun yearlyLeapDayFallsOnFebruary28thInOtherYears() {
        // The start is past February 29, 2024, so the first date falls in 2025; of the next four
        // years only 2028 is a leap year.
        assertEquals(
            listOf(Date(2025, 2, 28), Date(2026, 2, 28), Date(2027, 2, 28), Date(2028, 2, 29)),
            YearlyNextValidDateTimeSequenceGenerator(2, 29).dates(at(Date(2024, 3, 1), 0), count = 4),
        )
    }
}
