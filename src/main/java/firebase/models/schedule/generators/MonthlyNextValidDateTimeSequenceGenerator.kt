/*
 * Supplies month-by-month stepping for the next-valid generator; subclasses choose the one date
 * that counts within a given year and month.
 */
package firebase.models.schedule.generators

import com.soywiz.klock.Date
import com.soywiz.klock.months
import com.soywiz.klock.plus

abstract class MonthlyNextValidDateTimeSequenceGenerator : NextValidDateTimeSequenceGenerator() {

    override fun getFirstDateSoy(near: Date): Date {
        val dateSoyInMonth = getDateSoyInMonth(near.year, near.month1)

        return when {
            // The chosen date in this month is already behind, so the first date comes from the
            // next month; e.g. near on the 20th with a 15th target gives the 15th of the next
            // month.
            dateSoyInMonth < near -> {
                val next = near.plus(1.months)

                getDateSoyInMonth(next.year, next.month1)
            }
            dateSoyInMonth > near -> dateSoyInMonth
            else -> near
        }
    }

    /**
     * Steps one month ahead, then asks the subclass for its date in that month.
     */
    override fun getNextDateSoy(date: Date) = date.plus(1.months).let { getDateSoyInMonth(it.year, it.month1) }

    protected abstract fun getDateSoyInMonth(year: Int, month1: Int): Date
}
