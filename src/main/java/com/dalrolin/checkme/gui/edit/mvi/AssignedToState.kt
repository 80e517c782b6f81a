/*
 * Holds the users a task is assigned to, either NotAllowed with an empty set or Allowed with an
 * editable set. Setting a parent task always yields NotAllowed. Each variant converts to its own
 * Parcelable SerializableState so the set can be written to a Parcel, and toState rebuilds the
 * matching variant. The two parcel formats differ, so each CREATOR reads exactly what its own
 * writeToParcel wrote.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable

import com.dalrolin.common.utils.UserKey

sealed interface AssignedToState {

    val assignedTo: Set<UserKey>

    /**
     * Exposes the current set to dialog code through a new anonymous object on each read.
     */
    val assignedToStateDelegateForViewAction
        get() = object : DialogState.AssignedToStateDelegateForViewAction {
            override val assignedTo = this@AssignedToState.assignedTo
        }

    /**
     * Any variant becomes NotAllowed once a parent task is set, so the assigned set turns empty.
     */
    fun processParentTaskSet() = NotAllowed

    object NotAllowed : AssignedToState {

        override val assignedTo = setOf<UserKey>()

        override fun toSerializableState() = SerializableState

        object SerializableState : AssignedToState.SerializableState {

            override fun toState() = NotAllowed

            override fun describeContents() = 0

            /**
             * Writes one int, which createFromParcel reads back before returning the same
             * singleton.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(source: Parcel): SerializableState {
                    source.readInt()
                    return SerializableState
                }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }

    data class Allowed(override val assignedTo: Set<UserKey> = setOf()) : AssignedToState {

        /**
         * Removes the user named by the action; a user not in the set leaves the copy equal to the
         * original.
         */
        fun processAssignToRemoved(viewAction: EditViewAction.AssignToRemoved) =
            copy(assignedTo = assignedTo - viewAction.userKey)

        override fun toSerializableState() = SerializableState(assignedTo)

        class SerializableState(private val assignedTo: Set<UserKey>) : AssignedToState.SerializableState {

            override fun toState() = Allowed(assignedTo)

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The size goes first so the reader knows how many entries follow, e.g. 2 and then
                // two UserKey parcelables.
                dest.writeInt(assignedTo.size)
                assignedTo.forEach { dest.writeParcelable(it, flags) }
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    override fun createFromParcel(source: Parcel): SerializableState {
                        val size = source.readInt()

                        // Collected as nullable because readParcelable returns a nullable value;
                        // duplicate keys collapse into one entry.
                        val assignedTo = mutableSetOf<UserKey?>()
                        repeat(size) {
                            @Suppress("DEPRECATION")
                            val userKey = source.readParcelable<UserKey>(SerializableState::class.java.classLoader)

                            assignedTo.add(userKey)
                        }

                        @Suppress("UNCHECKED_CAST")
                        return SerializableState(assignedTo as Set<UserKey>)
                    }


                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    /**
     * Each variant returns its own SerializableState subclass, matched by that subclass's CREATOR.
     */
    fun toSerializableState(): SerializableState

    interface SerializableState : Parcelable {

        fun toState(): AssignedToState
    }
}
