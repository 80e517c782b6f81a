/*
 * Exception for a view action that the given state cannot handle.
 */
package com.dalrolin.checkme.gui.mvi

class IllegalViewActionException(
    val viewAction: Any,
    val state: Any,
) : IllegalStateException("illegal viewAction: $viewAction for state: $state")
