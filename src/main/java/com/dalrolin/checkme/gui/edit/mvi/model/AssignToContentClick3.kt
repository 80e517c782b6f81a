package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

internal class AssignToContentClick3(
        private val onItemAction: (EditViewAction) -> Unit,
) : () -> Unit {

    /**
     * Delegates to the shared onClick, passing the callback through unchanged.
     */
    override fun invoke() = onClick(onItemAction)
}
