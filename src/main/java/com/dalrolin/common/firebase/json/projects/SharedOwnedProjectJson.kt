/*
 * A shared project's stored record: its name, start and end times, users by key, root task ids,
 * and the two ordinal entry maps. Unlike the private record it is neither Parsable nor DeepCopy.
 * Every field has a default, so it can be built with no arguments.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceEntryJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalTaskEntryJson
import com.dalrolin.common.firebase.json.users.UserJson
import kotlinx.serialization.Serializable

@Serializable
data class SharedOwnedProjectJson @JvmOverloads constructor(
        override var name: String = "",
        override val startTime: Long = 0,
        override var startTimeOffset: Double? = null,
        override var endTime: Long? = null,
        override var endTimeOffset: Double? = null,
        override val users: MutableMap<String, UserJson> = mutableMapOf(),
        override val rootTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        override var ordinalEntries2: MutableMap<String, ProjectOrdinalInstanceEntryJson> = mutableMapOf(),
        override var taskOrdinalEntries: MutableMap<String, ProjectOrdinalTaskEntryJson> = mutableMapOf(),
        override var ordinal: String? = null,
) : OwnedProjectJson, SharedProjectJson
