package com.dalrolin.common.firebase.json

import kotlinx.serialization.Serializable

/**
 * An instance's overrides of its schedule: a null parentJson keeps the schedule's parent, and a
 * parentJson without a task id unsets it.
 */
@Serializable
data class InstanceJson @JvmOverloads constructor(
        var done: Long? = null,
        var doneOffset: Double? = null,
        var instanceDate: String? = null,
        var instanceTime: String? = null,
        var hidden: Boolean = false,
        var parentJson: ParentJson? = null,
) {

    @Serializable
    data class ParentJson @JvmOverloads constructor(val taskId: String? = null, val scheduleKey: String? = null)
}
