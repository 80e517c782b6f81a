package com.dalrolin.common.firebase.json.projects.ordinals

import com.dalrolin.common.firebase.json.InstanceJson
import kotlinx.serialization.Serializable

/**
 * An ordinal set for instances shown in a shared project's group, under an optional parent
 * instance.
 */
@Serializable
data class ProjectOrdinalInstanceEntryJson @JvmOverloads constructor(
    val keyEntries: List<ProjectOrdinalInstanceKeyEntryJson> = listOf(),
    val ordinal: String = "",
    val updated: Long = 0,
    val parentJson: InstanceJson.ParentJson? = null,
)
