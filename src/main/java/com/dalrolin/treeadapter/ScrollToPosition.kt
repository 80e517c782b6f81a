package com.dalrolin.treeadapter

import com.dalrolin.treeadapter.drag.DragDropListState

/**
 * Animates the list so that it is scrolled to the row for the [trigger]'s position.
 */
internal suspend fun scrollToPosition(
    dragDropListState: DragDropListState,
    trigger: TreeViewAdapter.ScrollToPositionTrigger,
) {
    // Adapter positions are one behind list indices, so item 0 of the list sits before the first
    // adapter row; position 4 scrolls to index 5.
    val targetIndex = trigger.position + 1
    dragDropListState.lazyListState.animateScrollToItem(
        index = targetIndex,
        scrollOffset = 0,
    )
}
