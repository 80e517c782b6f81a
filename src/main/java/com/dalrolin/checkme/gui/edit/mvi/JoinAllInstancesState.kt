/*
 * Models whether a join-all-instances switch is shown and what it holds, and exposes what the join
 * dialog and the switch view need from it. Visible carries a checked flag that drives
 * joinAllInstances, showDialog and the switch view alike. Hidden always joins all instances and
 * never asks for the dialog. Both states parcel as a single int.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable

sealed interface JoinAllInstancesState : Parcelable, DialogState.JoinDelegate {

    val joinAllInstances: Boolean

    val viewState: SwitchViewState

    data class Visible(val checked: Boolean) : JoinAllInstancesState {

        override val joinAllInstances get() = checked

        override val showDialog get() = checked

        override val viewState get() = SwitchViewState.Visible(checked)

        /**
         * True only when checked differs from default, which is Visible(false), so an unchecked
         * switch never reports a change.
         */
        val dataChanged get() = checked != default.checked

        fun toggle() = copy(checked = !checked)

        /**
         * Encodes checked as 1 or 0; CREATOR reads any nonzero int back as true.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(if (checked) 1 else 0)

        override fun describeContents() = 0

        companion object {

            val default = Visible(false)

            @JvmField
            val CREATOR = object : Parcelable.Creator<Visible> {
                override fun createFromParcel(parcel: Parcel) = Visible(parcel.readInt() != 0)

                override fun newArray(size: Int): Array<Visible?> = arrayOfNulls(size)
            }
        }
    }

    object Hidden : JoinAllInstancesState {

        override val viewState get() = SwitchViewState.Hidden

        @JvmField
        val CREATOR = object : Parcelable.Creator<Hidden> {
            override fun createFromParcel(parcel: Parcel): Hidden {
                // Reads and discards the int written by writeToParcel, keeping the parcel position
                // in step with what was written.
                parcel.readInt()

                return Hidden
            }

            override fun newArray(size: Int): Array<Hidden?> = arrayOfNulls(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

        override val showDialog = false

        /**
         * With the switch hidden, the state still joins all instances, while showDialog stays
         * false.
         */
        override val joinAllInstances = true

        override fun describeContents() = 0
    }
}
