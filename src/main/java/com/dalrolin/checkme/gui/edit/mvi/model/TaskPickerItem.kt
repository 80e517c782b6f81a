/*
 * Models the task picker tree, where selectable task entries nest under project headers that
 * cannot be selected. Both kinds sort by weight first and start timestamp second. A project
 * header's entry key goes into a Parcel by writing the project key and then the optional parent
 * task key, and is read back in that same order.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import android.os.Parcel
import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey

sealed interface TaskPickerItem : ParentPickerFragment.EntryData {

    data class Task(
        override val name: String,
        override val childEntryDatas: List<TaskPickerItem>,
        override val entryKey: TaskKey,
        override val details: String?,
        override val note: String?,
        override val sortKey: SortKey,
        override val matchesSearch: Boolean,
        override val project: String?,
        val isNote: Boolean,
    ) : TaskPickerItem {

        override val selectable = true
    }

    /**
     * Header that groups tasks of one project; it never matches search and cannot be selected.
     */
    data class Project(
        override val name: String,
        override val childEntryDatas: List<TaskPickerItem.Task>,
        override val entryKey: TaskPickerItem.Project.EntryKey,
        override val sortKey: SortKey,
    ) : TaskPickerItem {

        override val details: String? = null
        override val matchesSearch = false
        override val note: String? = null
        override val project: String? = null
        override val selectable = false

        data class EntryKey(
            val projectKey: ProjectKey<*>,
            val parentTaskKey: TaskKey?,
        ) : Parcelable {

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeParcelable(projectKey, flags)
                dest.writeParcelable(parentTaskKey, flags)
            }

            class Creator : Parcelable.Creator<EntryKey> {

                /**
                 * Reads the fields in write order; a missing project key makes the !! throw, while
                 * a null parent task key is kept as null.
                 */
                override fun createFromParcel(parcel: Parcel) = EntryKey(
                    parcel.readParcelable<ProjectKey<*>>(EntryKey::class.java.classLoader)!!,
                    parcel.readParcelable<TaskKey>(EntryKey::class.java.classLoader),
                )

                override fun newArray(size: Int) = arrayOfNulls<EntryKey>(size)
            }

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<EntryKey> = Creator()
            }
        }
    }

    data class SortKey(
        private val startExactTimeStamp: ExactTimeStamp.Local,
        val weight: Double
    ) : ParentPickerFragment.SortKey {

        override fun compareTo(other: ParentPickerFragment.SortKey): Int {
            // Throws for any other sort key type; two tasks with equal weight, such as 0.5 and
            // 0.5, are ordered by their start timestamps.
            check(other is TaskPickerItem.SortKey)

            return weight.compareTo(other.weight)
                .takeIf { it != 0 }
                ?: startExactTimeStamp.compareTo(other.startExactTimeStamp)
        }
    }
}
