/*
 * Finds dates whose weekday is in daysOfWeek by stepping one day at a time.
 */
package firebase.models.schedule.generators

import com.dalrolin.common.time.DayOfWeek
import com.soywiz.klock.Date
import com.soywiz.klock.days
import com.soywiz.klock.plus

class WeeklyNextValidDateTimeSequenceGenerator(private val daysOfWeek: Set<DayOfWeek>) : NextValidDateTimeSequenceGenerator() {

    /**
     * The day near itself counts; for example, from a Wednesday with {MONDAY}, it steps five days
     * to the next Monday.
     */
    override fun getFirstDateSoy(near: Date) = generateSequence(near) { it + 1.days }.first { DayOfWeek.fromDateSoy(it) in daysOfWeek }

    /**
     * Starts from the following day, so date itself is never returned again.
     */
    override fun getNextDateSoy(date: Date) = getFirstDateSoy(date + 1.days)
}
