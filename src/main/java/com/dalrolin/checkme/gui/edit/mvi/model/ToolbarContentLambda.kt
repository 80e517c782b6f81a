package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

private class ToolbarContentLambda(val onItemAction: (EditViewAction) -> Unit) {

    @Composable
    operator fun invoke() {
        // Remembered per onItemAction so IconButton keeps a stable click lambda across
        // recompositions.
        val onClick = remember(onItemAction) {
            { onItemAction(EditViewAction.ToolbarBackClicked) }
        }

        // Reuses the shared Item.lambda2 as the button content.
        val content = Item.lambda2

        IconButton(onClick, content = content)
    }
}
