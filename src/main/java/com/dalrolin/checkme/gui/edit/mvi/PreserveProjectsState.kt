/*
 * Models the preserve-projects switch as a Parcelable state. Visible uses its checked flag both as
 * preserveProjects and in its view state, while Hidden always reports false.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface PreserveProjectsState : Parcelable {

    val viewState: SwitchViewState

    val preserveProjects: Boolean

    fun toggle(): Visible

    @Parcelize
    data class Visible(val checked: Boolean) : PreserveProjectsState {

        override val preserveProjects get() = checked

        override val viewState get() = SwitchViewState.Visible(checked)

        override fun toggle() = copy(checked = !checked)
    }

    @Parcelize
    object Hidden : PreserveProjectsState {

        override val viewState get() = SwitchViewState.Hidden

        /**
         * Hidden has no switch to flip, so toggling it throws IllegalStateException.
         */
        override fun toggle() = throw IllegalStateException()

        override val preserveProjects get() = false
    }
}
