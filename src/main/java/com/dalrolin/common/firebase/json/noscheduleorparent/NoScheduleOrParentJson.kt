/*
 * Serializable record whose start fields are read-only, while the end fields, project key and note
 * are mutable.
 */
package com.dalrolin.common.firebase.json.noscheduleorparent

import kotlinx.serialization.Serializable

@Serializable
data class NoScheduleOrParentJson @JvmOverloads constructor(
        val startTime: Long = 0L,
        val startTimeOffset: Double = 0.0,
        var endTime: Long? = null,
        var endTimeOffset: Double? = null,
        var projectKey: String = "",
        var note: Boolean = true,
)
