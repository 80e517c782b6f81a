/*
 * Holds one optional field per schedule kind for kotlinx.serialization; each defaults to null, so
 * keys missing from input still deserialize.
 */
package com.dalrolin.common.firebase.json.schedule

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleWrapper(
        val singleScheduleJson: SingleScheduleJson? = null,
        val weeklyScheduleJson: WeeklyScheduleJson? = null,
        val monthlyDayScheduleJson: MonthlyDayScheduleJson? = null,
        val monthlyWeekScheduleJson: MonthlyWeekScheduleJson? = null,
        val yearlyScheduleJson: YearlyScheduleJson? = null
)
