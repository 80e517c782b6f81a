/*
 * Contract for a keyed, named time that supplies an hour and minute per weekday.
 */
package com.dalrolin.common.time

import com.dalrolin.common.utils.CustomTimeKey

interface CustomTimeProperties {

    val key: CustomTimeKey

    val hourMinutes: Map<DayOfWeek, HourMinute>

    fun getHourMinute(dayOfWeek: DayOfWeek): HourMinute

    val name: String
}
