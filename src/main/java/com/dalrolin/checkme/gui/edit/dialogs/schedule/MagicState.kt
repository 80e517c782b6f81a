package com.dalrolin.checkme.gui.edit.dialogs.schedule

/**
 * Every instance compares equal to every other, so swapping one for another is never seen as a change
 * of [DropdownMenuPositionProvider].
 */
class MagicState {

    /**
     * Equality is constant so the provider's data-class equality ignores this mutable flag.
     */
    override fun equals(other: Any?) = true
    override fun hashCode() = 0

    var expanded: Boolean = false
}
