/*
 * A switch is either hidden or shown with checked and enabled flags.
 */
package com.dalrolin.checkme.gui.edit.mvi

sealed interface SwitchViewState {

    object Hidden : SwitchViewState

    data class Visible(val checked: Boolean, val enabled: Boolean = true) : SwitchViewState
}
