package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

internal class ImageContentClick1(
        private val onItemAction: (EditViewAction) -> Unit,
) : () -> Unit {

    /**
     * Delegates to the shared onClick, so the action sent is decided there.
     */
    override fun invoke() = onClick(onItemAction)
}
