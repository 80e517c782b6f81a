package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

private class ProjectClickListener3(private val onItemAction: (EditViewAction) -> Unit) : () -> Unit {

    override fun invoke() {
        // Delegates to the shared clickListener with the same action callback.
        clickListener(onItemAction)
    }
}
