/*
 * Holds one State with a single checked flag.
 */
package com.dalrolin.checkme.gui.tree.delegates.checkable

class CheckableDelegate {

    data class State(val checked: Boolean)
}
