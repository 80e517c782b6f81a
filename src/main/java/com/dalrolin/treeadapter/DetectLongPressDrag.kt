/*
 * Bridges Compose's long-press drag detector to a tree adapter and its drag-drop list state. A
 * drag start finds the item under the pointer, marks the adapter as long-pressing and begins the
 * drag only for non-padding nodes that accept it. Each movement forwards the offset and may launch
 * an edge scroll kept in the shared overscrollJob, so at most one runs at a time. Ending or
 * cancelling the gesture clears the flag and stops the drag, passing true only on cancel.
 */
package com.dalrolin.treeadapter

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dalrolin.checkme.Preferences
import com.dalrolin.checkme.gui.tree.PaddingState
import com.dalrolin.treeadapter.drag.DragDropListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun PointerInputScope.detectLongPressDrag(
        adapter: TreeViewAdapter,
        dragDropListState: DragDropListState,
        overscrollJob: MutableState<Job?>,
        coroutineScope: CoroutineScope,
) {
    detectDragGesturesAfterLongPress(
            onDragStart = { offset -> startLongPressDrag(adapter, dragDropListState, offset) },
            onDragEnd = {
                Preferences.dragLog.logLineDate("onDragEnd")
                adapter.isLongPressing = false
                dragDropListState.onDragStop(false)
            },
            onDragCancel = {
                adapter.isLongPressing = false
                dragDropListState.onDragStop(true)
            },
            onDrag = { change, offset ->
                onLongPressDrag(dragDropListState, overscrollJob, coroutineScope, change, offset)
            },
    )
}

private fun startLongPressDrag(adapter: TreeViewAdapter, state: DragDropListState, offset: Offset) {
    // Throws IllegalStateException if an earlier gesture never cleared the flag through its end or
    // cancel callback.
    check(!adapter.isLongPressing)

    // With no item under the offset, nothing changes and isLongPressing stays false.
    state.getDraggedItem(offset)?.let {
        adapter.isLongPressing = true

        val id = listKeyToTreeNodeId(it.key)
        // The && short-circuits, so padding rows never reach getNodeById, and a node refusing
        // tryStartDrag leaves the flag set without starting the drag.
        if (id !is PaddingState.Id && adapter.treeNodeCollection.getNodeById(id).tryStartDrag()) {
            state.onDragStart(it)
            adapter.updateAfterLongPress()
        }
    }
}

private fun onLongPressDrag(
        state: DragDropListState,
        overscrollJob: MutableState<Job?>,
        coroutineScope: CoroutineScope,
        change: PointerInputChange,
        offset: Offset,
) {
    // Marks the pointer change as consumed so other pointer handlers treat this movement as
    // handled.
    change.consume()
    state.onDrag(offset)

    // an overscroll scroll is still running
    if (overscrollJob.value?.isActive == true) return

    // scroll while the drag is past the list edge, otherwise stop a pending scroll
    state.checkForOverScroll()
            .takeIf { it != 0f }
            ?.let { overscrollJob.value = coroutineScope.launch { scrollByOverscroll(state, it) } }
            ?: run { overscrollJob.value?.cancel() }
}
