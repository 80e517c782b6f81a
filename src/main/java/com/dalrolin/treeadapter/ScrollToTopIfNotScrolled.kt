/*
 * Animates the drag list back to its first item unless the given state already reports it at the
 * top.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.State
import com.dalrolin.treeadapter.drag.DragDropListState

suspend fun scrollToTopIfNotScrolled(dragDropListState: DragDropListState, isScrolledToTop: State<Boolean>) {
    if (!isScrolledToTop.value)
        dragDropListState.lazyListState.animateScrollToItem(0)
}
