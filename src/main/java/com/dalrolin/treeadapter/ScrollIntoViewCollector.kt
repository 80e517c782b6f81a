/*
 * Takes pairs of an absolute top offset and a scroll trigger, works out whether the trigger's row
 * is above, inside or below the visible rows, and smoothly scrolls the lazy list there. Before
 * each scroll it reports UP or DOWN on the adapter's direction relay, so that relay must already
 * have an observer.
 */
package com.dalrolin.treeadapter

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.State

import com.dalrolin.treeadapter.drag.DragDropListState

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollIntoViewCollector(
    private val adapter: TreeViewAdapter,
    private val visibleItemsInfo: State<List<LazyListItemInfo>>,
    private val dragDropListState: DragDropListState,
) : FlowCollector<Pair<Float, TreeViewAdapter.ScrollPositionIntoViewTrigger>> {

    override suspend fun emit(value: Pair<Float, TreeViewAdapter.ScrollPositionIntoViewTrigger>) {
        val (absoluteTop, trigger) = value
        // Throws IllegalStateException when nothing observes the relay.
        check(adapter.scrollPositionIntoViewDirectionRelay.hasObservers())

        // List indices are shifted by one from adapter positions, so position 4 is index 5.
        val targetIndex = trigger.position + 1
        // Throws NoSuchElementException if no visible item has a non-negative offset.
        if (visibleItemsInfo.value.first { it.offset >= 0 }.index <= targetIndex) {
            // it's at or below the top of what we can see

            if (targetIndex > visibleItemsInfo.value.last().index) {
                scrollToBottom(absoluteTop, trigger, targetIndex)
            } else {
                // The index lies within the visible range here, so one match is expected; single
                // throws otherwise.
                val targetItemInfo = visibleItemsInfo.value.single { it.index == targetIndex }
                // Scrolls only when the row's bottom, shifted by absoluteTop, passes anchorTop:
                // offset 300, size 50, absoluteTop 100 gives 450, past an anchorTop of 400.
                if ((targetItemInfo.offset + targetItemInfo.size) + absoluteTop > trigger.anchorTop) {
                    scrollToBottom(absoluteTop, trigger, targetIndex)
                }
            }
        } else {
            // it's above what we can see, so scroll immediately

            adapter.scrollPositionIntoViewDirectionRelay.accept(TreeViewAdapter.ScrollPositionIntoViewDirection.UP)
            // Offset 0 puts the row's top at the top of the viewport.
            smoothScroll(dragDropListState, targetIndex, 0)
        }
    }

    private suspend fun smoothScroll(state: DragDropListState, index: Int, scrollOffset: Int) {
        state.lazyListState.animateScrollToItem(index, scrollOffset)
    }

    private suspend fun scrollToBottom(
        absoluteTop: Float,
        trigger: TreeViewAdapter.ScrollPositionIntoViewTrigger,
        index: Int,
    ) {
        adapter.scrollPositionIntoViewDirectionRelay.accept(TreeViewAdapter.ScrollPositionIntoViewDirection.DOWN)
        // absoluteTop 100 and anchorTop 330 give -230 / 1.15, which rounds to an offset of -200.
        smoothScroll(
            dragDropListState,
            index,
            ((absoluteTop - trigger.anchorTop) / 1.15).roundToInt(),
        )
    }
}
