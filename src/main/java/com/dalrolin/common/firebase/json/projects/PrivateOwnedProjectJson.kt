/*
 * A private project's stored record, read from database snapshots. Every field has a default, so
 * it can be built with no arguments, and deepCopy returns a copy sharing no mutable map with this
 * one.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.Parsable
import kotlinx.serialization.Serializable

@Serializable
data class PrivateOwnedProjectJson @JvmOverloads constructor(
        override var ownerName: String = "",
        override val startTime: Long = 0,
        override var startTimeOffset: Double? = null,
        override val rootTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        override var ordinal: String? = null,
) : OwnedProjectJson, PrivateProjectJson, Parsable, DeepCopy<PrivateOwnedProjectJson> {

    override fun deepCopy() = deepCopy(serializer(), this)
}
