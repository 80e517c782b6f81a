/*
 * Fields only shared projects store: name, end time, users and ordinal entries. The two ordinal
 * maps are var, so each can be replaced as a whole.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceEntryJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalTaskEntryJson
import com.dalrolin.common.firebase.json.users.UserJson

interface SharedProjectJson : ProjectJson {

    val name: String

    val endTime: Long?

    val endTimeOffset: Double?

    val users: Map<String, UserJson>

    var ordinalEntries2: MutableMap<String, ProjectOrdinalInstanceEntryJson>

    var taskOrdinalEntries: MutableMap<String, ProjectOrdinalTaskEntryJson>
}
