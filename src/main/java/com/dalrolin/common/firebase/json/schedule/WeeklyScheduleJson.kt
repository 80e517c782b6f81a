/*
 * Holds one weekly repeating schedule as a serializable record, adding a day-of-week and an
 * interval to the properties it overrides from the two interfaces it implements.
 */
package com.dalrolin.common.firebase.json.schedule

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any missing key with its default instead of
 * failing; the var properties can also be reassigned after decoding.
 */
@Serializable
data class WeeklyScheduleJson(
    override val startTime: Long = 0L,
    override var startTimeOffset: Double = 0.0,
    override var endTime: Long? = null,
    override var endTimeOffset: Double? = null,
    val dayOfWeek: Int = 0,
    override val from: String? = null,
    override val until: String? = null,
    val interval: Int = 1,
    override var oldestVisible: String? = null,
    override var oldestVisibleJson: String? = null,
    override var assignedTo: Map<String, Boolean> = mapOf(),
    override val time: String = "",
    override var projectKey: String = "",
    override var note: Boolean = false,
) : RepeatingScheduleJson,
        AssignedToJson
