/*
 * A schedule repeating every year on month and day, with the span, visibility, assignment and time
 * fields every repeating schedule stores. The defaults let it be built with no arguments.
 */
package com.dalrolin.common.firebase.json.schedule

import kotlinx.serialization.Serializable

@Serializable
data class YearlyScheduleJson @JvmOverloads constructor(
    override val startTime: Long = 0L,
    override var startTimeOffset: Double = 0.0,
    override var endTime: Long? = null,
    override var endTimeOffset: Double? = null,
    val month: Int = 0,
    val day: Int = 0,
    override val from: String? = null,
    override val until: String? = null,
    override var oldestVisible: String? = null,
    override var oldestVisibleJson: String? = null,
    override var assignedTo: Map<String, Boolean> = mapOf(),
    override val time: String = "",
    override var projectKey: String = "",
    override var note: Boolean = false,
) : RepeatingScheduleJson
