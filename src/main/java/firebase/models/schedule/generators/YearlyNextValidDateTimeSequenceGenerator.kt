package firebase.models.schedule.generators

import com.dalrolin.common.utils.getDateInMonth
import com.soywiz.klock.Date

/**
 * A day past the month's end, such as February 29th in other years, falls on the month's last day.
 */
class YearlyNextValidDateTimeSequenceGenerator(private val month: Int, private val day: Int) : NextValidDateTimeSequenceGenerator() {

    private fun getDateSoyInYear(year: Int) = getDateInMonth(year, month, day, true).toDateSoy()

    /**
     * near itself counts; with near in July, this year's March date is past, so next year's is
     * taken
     */
    override fun getFirstDateSoy(near: Date) = getDateSoyInYear(near.year).let { if (it < near) getDateSoyInYear(near.year + 1) else it }

    /**
     * always the following year, so each call steps one year
     */
    override fun getNextDateSoy(date: Date) = getDateSoyInYear(date.year + 1)
}
