package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

internal class AssignToContentClick1(
        private val onItemAction: (EditViewAction) -> Unit,
) : () -> Unit {

    /**
     * Delegates to the shared onClick, so the action sent is decided there and not in this class.
     */
    override fun invoke() = onClick(onItemAction)
}
