package com.dalrolin.treeadapter

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.State

import com.dalrolin.treeadapter.drag.DragDropListState

import kotlinx.coroutines.flow.FlowCollector

private class ClearAnimationCollector(
    private val adapter: TreeViewAdapter,
    private val dragDropListState: DragDropListState,
    private val stateWrappers: State<List<TreeViewAdapter.StateWrapper>>,
) : FlowCollector<TreeViewAdapter.ClearAnimationState.Waiting> {

    /**
     * Only acts once every visible index has been drawn; otherwise the state stays Waiting for a
     * later emission.
     */
    override suspend fun emit(value: TreeViewAdapter.ClearAnimationState.Waiting) {
        check(adapter.clearAnimationState is TreeViewAdapter.ClearAnimationState.Waiting)

        val drawnItems = value.drawnItems

        val visibleItems = dragDropListState.lazyListState.layoutInfo.visibleItemsInfo.map { it.index }
        if ((visibleItems - drawnItems).isEmpty()) {
            // All visible items drawn with nothing left to clear is treated as an inconsistent
            // state and thrown.
            val notCleared = stateWrappers.value.filter { it.notCleared }
            if (notCleared.isEmpty()) {
                val newItems = value.newItems
                throw TreeViewAdapter.NotClearedException("visibleItems: $visibleItems; drawnItems: $drawnItems; newItems: $newItems")
            }

            // Visibility is set to an already-visible transition state, so cleared items show
            // without animating in.
            notCleared.forEach {
                it.visibility = MutableTransitionState(true)
                it.notCleared = false
            }

            adapter.clearAnimationState = TreeViewAdapter.ClearAnimationState.Cleared
        }
    }
}
