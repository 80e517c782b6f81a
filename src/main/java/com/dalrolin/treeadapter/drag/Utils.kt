package com.dalrolin.treeadapter.drag

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

/**
 * where the item ends along the list: offset 100 with size 40 gives 140
 */
fun LazyListItemInfo.getOffsetEnd() = offset + size

// null while the item at that list index is not laid out
fun LazyListState.getVisibleItemInfoFor(absoluteIndex: Int) =
    layoutInfo.visibleItemsInfo.firstOrNull { it.index == absoluteIndex }
