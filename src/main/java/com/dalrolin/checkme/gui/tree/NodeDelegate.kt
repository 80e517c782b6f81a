package com.dalrolin.checkme.gui.tree

/**
 * One part of a row, read from its model node: the state its Content draws.
 */
interface NodeDelegate {

    /**
     * Any, so each delegate can expose its own State type, such as CheckableDelegate.State.
     */
    val state: Any
}
