package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

internal class ImageContentClick2(
        private val onItemAction: (EditViewAction) -> Unit,
) : () -> Unit {

    /**
     * Delegates to the shared onClick with the same callback.
     */
    override fun invoke() = onClick(onItemAction)
}
