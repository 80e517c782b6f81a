/*
 * Models the add-to-all-instances switch as two variants: Gone hides it and fixes the flag at
 * true, while Visible shows it, reports its checked value and flips it on each click.
 */
package com.dalrolin.checkme.gui.edit.mvi

sealed interface AddToAllInstancesState {

    val addToAllInstances: Boolean

    val viewState: SwitchViewState

    object Gone : AddToAllInstancesState {

        override val addToAllInstances = true

        override val viewState = SwitchViewState.Hidden
    }

    data class Visible(val checked: Boolean) : AddToAllInstancesState {

        override val addToAllInstances = checked

        override val viewState = SwitchViewState.Visible(checked)

        fun onAddToAllInstancesSwitchClicked() = copy(checked = !checked)
    }
}
