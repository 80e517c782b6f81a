package com.dalrolin.treeadapter

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * What one row of the list draws. The adapter crossfades between states whose crossfadeKey
 * differs, and keys the row by id.
 */
interface TreeItemState {

    val crossfadeKey: CrossfadeKey

    /**
     * False crossfades without animating the row's height.
     */
    val scaleCrossfade get() = true

    val id: TreeNode.Id

    /**
     * Used as the lazy list's content type.
     */
    val holderType: Any

    val selected: Boolean

    @Composable
    fun Content(modifier: Modifier, onItemAction: (ItemAction) -> Unit)
}
