package com.dalrolin.treeadapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun <TI : TreeItem<TI>?, TNI : TI?, NI : TNI?> TreeItemContent(
    treeItemState: TreeItemState<TI, TNI, NI>,
    adapter: TreeViewAdapter<TI, TNI, NI>,
) {
    // The bound reference is remembered per adapter, so recompositions pass the same callback
    // until the adapter changes.
    treeItemState.Content(Modifier, remember(adapter) { adapter::onItemAction })
}
