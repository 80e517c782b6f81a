/*
 * Holds one task's ordinal entry: its ordinal string, update time, optional parent key and child
 * keys, as a serializable Parcelable data class.
 */
package com.dalrolin.common.firebase.json.projects.ordinals

import android.os.Parcelable
import com.dalrolin.common.utils.MyParcelize
import kotlinx.serialization.Serializable

@MyParcelize
@Serializable
data class ProjectOrdinalTaskEntryJson @JvmOverloads constructor(
    val childTaskKeys: Map<String, Boolean> = mapOf(),
    val ordinal: String = "",
    val updated: Long = 0,
    val parentTaskKey: String? = null,
    val childrenHaveBeenPruned: Boolean = false,
) : Parcelable
