package com.dalrolin.common.firebase.json.projects.ordinals

import kotlinx.serialization.Serializable

/**
 * An ordinal set for instances shown in a shared project's group, under an optional parent
 * instance (its key's JSON form).
 */
@Serializable
data class ProjectOrdinalInstanceEntryJson @JvmOverloads constructor(
    val keyEntries: List<ProjectOrdinalInstanceKeyEntryJson> = listOf(),
    val ordinal: String = "",
    val updated: Long = 0,
    val parentInstanceKey: String? = null,
)
