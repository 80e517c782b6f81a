/*
 * For each year and month asked by the monthly base generator, it returns getDateInMonth's date
 * for dayOfMonth and beginningOfMonth, converted with toDateSoy.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.utils.getDateInMonth

class MonthlyDayNextValidDateTimeSequenceGenerator(
    private val dayOfMonth: Int,
    private val beginningOfMonth: Boolean,
) : MonthlyNextValidDateTimeSequenceGenerator() {

    override fun getDateSoyInMonth(year: Int, month1: Int) = getDateInMonth(year, month1, dayOfMonth, beginningOfMonth).toDateSoy()
}
