/*
 * A schedule repeating each month on weekday dayOfWeek in week weekOfMonth, with the
 * beginningOfMonth flag. The other fields are the ones every repeating schedule stores, and all
 * have defaults, so it can be built with no arguments.
 */
package com.dalrolin.common.firebase.json.schedule

import kotlinx.serialization.Serializable

@Serializable
data class MonthlyWeekScheduleJson @JvmOverloads constructor(
    override val startTime: Long = 0L,
    override var startTimeOffset: Double = 0.0,
    override var endTime: Long? = null,
    override var endTimeOffset: Double? = null,
    val weekOfMonth: Int = 0,
    val dayOfWeek: Int = 0,
    val beginningOfMonth: Boolean = false,
    override val from: String? = null,
    override val until: String? = null,
    override var oldestVisible: String? = null,
    override var oldestVisibleJson: String? = null,
    override var assignedTo: Map<String, Boolean> = mapOf(),
    override val time: String = "",
    override var projectKey: String = "",
    override var note: Boolean = false,
) : RepeatingScheduleJson
