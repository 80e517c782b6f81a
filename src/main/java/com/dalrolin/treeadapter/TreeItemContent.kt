/*
 * Shows a tree item's content with a plain Modifier and the adapter's onItemAction, remembered per
 * adapter instance.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun TreeItemContent(
    treeItemState: TreeItemState,
    adapter: TreeViewAdapter,
) {
    treeItemState.Content(Modifier, remember(adapter) { adapter::onItemAction })
}
