/*
 * Gives a schedule time one interface, whether a fixed hour and minute or a custom time looked up
 * per weekday.
 */
package com.dalrolin.common.time

sealed class Time {

    abstract val timePair: TimePair

    abstract fun getHourMinute(dayOfWeek: DayOfWeek): HourMinute

    /**
     * A named time whose hour and minute may differ per weekday.
     */
    abstract class Custom : Time(), CustomTimeProperties {

        override val timePair get() = TimePair(key)

        /**
         * getValue throws when hourMinutes has no entry for the weekday.
         */
        override fun getHourMinute(dayOfWeek: DayOfWeek) = hourMinutes.getValue(dayOfWeek)

        override fun toString() = name
    }

    data class Normal(val hourMinute: HourMinute) : Time() {

        override val timePair get() = TimePair(hourMinute)

        override fun getHourMinute(dayOfWeek: DayOfWeek) = hourMinute

        override fun toString() = hourMinute.toString()
    }
}
