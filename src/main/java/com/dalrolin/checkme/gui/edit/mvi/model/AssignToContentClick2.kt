package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

internal class AssignToContentClick2(
        private val onItemAction: (EditViewAction) -> Unit,
) : () -> Unit {

    /**
     * Delegates to the shared onClick with the same callback; this class adds no behavior of its
     * own.
     */
    override fun invoke() = onClick(onItemAction)
}
