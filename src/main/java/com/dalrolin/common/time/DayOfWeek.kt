package com.dalrolin.common.time

import java.text.DateFormatSymbols

/**
 * Sunday first, as Calendar and klock's index0 count.
 */
enum class DayOfWeek {

    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY;

    companion object {

        /**
         * Holds all seven days.
         */
        val set = values().toSet()

        fun fromDate(date: Date) = fromDateSoy(date.toDateSoy())

        /**
         * This relies on the enum order matching index0, with Sunday as 0.
         */
        fun fromDateSoy(dateSoy: com.soywiz.klock.Date) = values()[dateSoy.dayOfWeek.index0]
    }

    // The weekday's name in the device's language.
    override fun toString(): String = DateFormatSymbols.getInstance().weekdays[ordinal + 1]

    /**
     * A count of days forward from a day of the week.
     */
    @JvmInline
    value class NonNegativeOffset(val days: Int) {

        init {
            // A negative count fails at construction.
            check(days >= 0)
        }
    }
}
