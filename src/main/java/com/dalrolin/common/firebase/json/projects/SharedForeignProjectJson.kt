package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceEntryJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalTaskEntryJson
import com.dalrolin.common.firebase.json.users.UserJson

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a database record missing any key still deserializes, with
 * empty names, maps and a zero start time.
 */
@Serializable
data class SharedForeignProjectJson(
        override var name: String = "",
        override val startTime: Long = 0, // this gets parsed as long even if it's an int in the db
        override var startTimeOffset: Double? = null,
        override val endTime: Long? = null, // this gets parsed as long even if it's an int in the db
        override val endTimeOffset: Double? = null,
        override val users: Map<String, UserJson> = mapOf(),
        override val rootTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        override var ordinalEntries2: MutableMap<String, ProjectOrdinalInstanceEntryJson> = mutableMapOf(),
        override var taskOrdinalEntries: MutableMap<String, ProjectOrdinalTaskEntryJson> = mutableMapOf(),
        override val ordinal: String? = null,
) : ForeignProjectJson, SharedProjectJson, DeepCopy<SharedForeignProjectJson> {

    /**
     * Copies by running this object back through its own generated serializer, so every nested map
     * and UserJson comes out as a separate instance. Any field added here must be serializable, or
     * it will be missing from the copy.
     */
    override fun deepCopy(): SharedForeignProjectJson = deepCopy(serializer(), this)
}
