/*
 * For each year and month asked by the monthly base generator, it returns getDateInMonth's date
 * for weekOfMonth, dayOfWeek and beginningOfMonth, converted with toDateSoy.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.utils.getDateInMonth

class MonthlyWeekNextValidDateTimeSequenceGenerator(
    private val weekOfMonth: Int,
    private val dayOfWeek: DayOfWeek,
    private val beginningOfMonth: Boolean,
) : MonthlyNextValidDateTimeSequenceGenerator() {

    override fun getDateSoyInMonth(year: Int, month1: Int) =
        getDateInMonth(year, month1, weekOfMonth, dayOfWeek, beginningOfMonth).toDateSoy()
}
