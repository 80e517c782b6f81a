/*
 * Serializable project record that is both foreign and private, with read-only properties. Each
 * field has a default, so fields missing from the input decode as empty, zero or null.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.DeepCopy
import kotlinx.serialization.Serializable

@Serializable
data class PrivateForeignProjectJson(
        override val ownerName: String = "",
        override val startTime: Long = 0,
        override val startTimeOffset: Double? = null,
        override val rootTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        override val ordinal: String? = null
) : ForeignProjectJson, PrivateProjectJson, DeepCopy<PrivateForeignProjectJson> {

    /**
     * Passes this class's generated serializer to the two-argument deepCopy.
     */
    override fun deepCopy() = deepCopy(serializer(), this)
}
