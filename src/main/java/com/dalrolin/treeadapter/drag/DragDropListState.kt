/*
 * Tracks a vertical drag-and-reorder gesture over a lazy list, with rememberDragDropListState
 * building one state around a LazyListState restored from saved index and offset. A caller finds
 * the touched item with getDraggedItem, passes it to onDragStart, feeds vertical deltas to onDrag,
 * and ends with onDragStop, while checkForOverScroll reports how far the dragged item's shifted
 * bounds pass the viewport. onDrag and onDragStop give the callbacks positions shifted down by one
 * and clamped to getLastPosition.
 */
package com.dalrolin.treeadapter.drag

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

import com.dalrolin.treeadapter.TreeViewAdapter

import kotlinx.coroutines.Job

class DragDropListState internal constructor(
    val lazyListState: LazyListState,
    private val canDropOn: (Int, Int) -> Boolean,
    private val onMove: (Int, Int) -> Int,
    private val onDrop: (Int, Int, Boolean) -> Unit,
    private val getLastPosition: () -> Int,
) {

    var draggedDistance by mutableStateOf(0f)

    var initiallyDraggedElement by mutableStateOf<LazyListItemInfo?>(null)

    var currentIndexOfDraggedItem by mutableStateOf<Int?>(null)

    /**
     * Captured at drag start and never updated, so adding draggedDistance yields the item's
     * current on-screen span.
     */
    private val initialOffsets: Pair<Int, Int>?
        get() = initiallyDraggedElement?.let {
            Pair(it.offset, it.getOffsetEnd())
        }

    private val currentElement: LazyListItemInfo?
        get() = currentIndexOfDraggedItem?.let {
            lazyListState.getVisibleItemInfoFor(absoluteIndex = it)
        }

    val overscrollJob = mutableStateOf<Job?>(null)

    val visibleItemsInfo
        get() = lazyListState.layoutInfo.visibleItemsInfo

    /**
     * Returns the first visible item whose span contains the touch y, so a y on a shared border
     * picks the upper item; null if none matches.
     */
    fun getDraggedItem(offset: Offset) = offset.y.toInt()
        .let { y ->
            visibleItemsInfo.firstOrNull { it.offset <= y && y <= it.offset + it.size }
        }

    fun onDragStart(item: LazyListItemInfo) {
        // Throws IllegalStateException while previousDragKey is still set.
        check(previousDragKey == null)

        currentIndexOfDraggedItem = item.index
        initiallyDraggedElement = item
    }

    // Shifts the index down by one and clamps it to 0..lastPosition.
    private fun Int.scrollFix(lastPosition: Int) = (this - 1).coerceIn(0, lastPosition)

    /**
     * Set only by onDragStop after a real move; onDragStart and onDragStop both fail until it is
     * cleared to null again.
     */
    var previousDragKey: Any? = null

    fun onDragStop(removed: Boolean) {
        check(previousDragKey == null)

        currentIndexOfDraggedItem?.let {
            val draggedElement = checkNotNull(initiallyDraggedElement)
            val lastPosition = getLastPosition()

            // Example with lastPosition 9: index 0 gives 0, index 5 gives 4, index 12 gives 9.
            onDrop(draggedElement.index.scrollFix(lastPosition), it.scrollFix(lastPosition), removed)

            // A drag with zero distance leaves the key null.
            if (draggedDistance != 0f) previousDragKey = initiallyDraggedElement!!.key
        }

        // Reset runs even when no drag was active, and any overscroll job is cancelled.
        draggedDistance = 0f
        currentIndexOfDraggedItem = null
        initiallyDraggedElement = null
        overscrollJob.value?.cancel()
    }

    fun onDrag(offset: Offset) {
        draggedDistance += offset.y

        initialOffsets?.let { (topOffset, bottomOffset) ->
            val startOffset = topOffset + draggedDistance
            val endOffset = bottomOffset + draggedDistance

            currentElement?.let {
                // Candidates are visible items overlapping the shifted span, excluding the one now
                // at the dragged index.
                val hover = visibleItemsInfo.filter {
                    !(it.getOffsetEnd() < startOffset || it.offset > endOffset || it.index == currentElement!!.index)
                }.firstOrNull {
                    // The delta sign gives direction: top 130 against an item offset of 100 gives
                    // +30, moving down, so the dragged end must pass the candidate's end; moving
                    // up needs its top above the candidate's top.
                    val delta = startOffset - currentElement!!.offset

                    when {
                        delta > 0 -> endOffset > it.getOffsetEnd()
                        else -> startOffset < it.offset
                    }
                }

                hover?.let {
                    val lastPosition = getLastPosition()

                    if (canDropOn(
                            currentIndexOfDraggedItem!!.scrollFix(lastPosition),
                            hover.index.scrollFix(lastPosition)
                        )
                    ) {
                        // onMove answers in shifted positions, so adding 1 maps back to a list
                        // index.
                        currentIndexOfDraggedItem = onMove(
                            currentIndexOfDraggedItem!!.scrollFix(lastPosition),
                            hover.index.scrollFix(lastPosition)
                        ) + 1
                    }
                }
            }
        }
    }

    /**
     * Example: end 1050 with viewportEnd 1000 while dragging down gives 50; moving up past the
     * start gives a negative value; otherwise 0.
     */
    fun checkForOverScroll(): Float {
        return initiallyDraggedElement?.let {
            val startOffset = (it.offset + draggedDistance)
            val endOffset = (it.getOffsetEnd() + draggedDistance)

            when {
                draggedDistance > 0 -> (endOffset - lazyListState.layoutInfo.viewportEndOffset).takeIf { it > 0 }

                draggedDistance < 0 -> (startOffset - lazyListState.layoutInfo.viewportStartOffset).takeIf { it < 0 }

                else -> null
            }
        } ?: 0f
    }
}

@Composable
fun rememberDragDropListState(
    state: TreeViewAdapter.ParcelableTreeAdapterState?,
    canDropOn: (Int, Int) -> Boolean,
    onMove: (Int, Int) -> Int,
    onDrop: (Int, Int, Boolean) -> Unit,
    getLastPosition: () -> Int,
): DragDropListState {
    val lazyListState = rememberLazyListState(
        state?.index ?: 0,
        state?.offset ?: 0,
    )
    // Keyless remember builds the state once, so later callback lambdas are not picked up.
    return remember {
        DragDropListState(
            lazyListState = lazyListState,
            canDropOn = canDropOn,
            onMove = onMove,
            onDrop = onDrop,
            getLastPosition = getLastPosition,
        )
    }
}
