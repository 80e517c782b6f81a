package com.dalrolin.common.firebase.json

import kotlinx.serialization.Serializable

/**
 * What an instance changes of its schedule's occurrence; parentJson names its parent instance.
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

    /**
     * All defaults give the no-argument constructor that a snapshot reader needs.
     */
    @Serializable
    data class ParentJson @JvmOverloads constructor(val taskId: String = "", val scheduleKey: String = "")
}
