/*
 * Serializable record linking a task to its parent, with a start time and offset, plus a mutable
 * optional end time, end offset and project key.
 */
package com.dalrolin.common.firebase.json.taskhierarchies

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent fields and Java callers get a
 * no-argument constructor.
 */
@Serializable
data class TaskHierarchyJson @JvmOverloads constructor(
    val parentTaskId: String = "",
    val startTime: Long = 0,
    val startTimeOffset: Double = 0.0,
    var endTime: Long? = null,
    var endTimeOffset: Double? = null,
    var projectKey: String? = null
)
