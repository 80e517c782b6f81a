/*
 * Parcelable, serializable task key whose shortcut and JSON forms are the raw id.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

@MyParcelize
data class TaskKey(val taskId: String) : Parcelable, Serializable {

    fun toShortcut() = taskId

    fun toJson() = toShortcut()

    companion object {

        // Wraps the string unchanged, so fromShortcut(key.toShortcut()) equals key.
        fun fromShortcut(shortcut: String) = TaskKey(shortcut)

        fun fromJson(json: String) = fromShortcut(json)
    }
}
