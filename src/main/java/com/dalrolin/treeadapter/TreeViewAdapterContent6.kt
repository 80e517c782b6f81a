package com.dalrolin.treeadapter

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

import com.dalrolin.treeadapter.drag.DragDropListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Renders the adapter's state wrappers as a lazy column and wires each item into drag, overscroll
 * and composition tracking.
 */
private class TreeViewAdapterContent6(
    private val adapter: TreeViewAdapter,
    private val dragDropListState: DragDropListState,
    private val scope: CoroutineScope,
    private val treeViewAdapterId: Int,
    private val overscrollJob: MutableState<Job?>,
    private val stateWrappers: State<List<TreeViewAdapter.StateWrapper>>,
) {

    @Composable
    fun Content() {
        // Long presses are detected after 200 ms inside this block, so drag starts sooner than the
        // platform default.
        UpdateViewConfiguration(longClickTimeoutOverride = 200) {
            // Remembered once per composition, so the same set is shared by every item's observe
            // call and survives recomposition.
            val currentKeys = remember { mutableSetOf<Any>() }

            var modifier =
                Modifier.offset(y = -TreeViewAdapter.FixScrollState.height)
            modifier = modifier.pointerInput(Unit) { treeViewAdapterOverscroll(adapter, dragDropListState, overscrollJob, scope) }

            LazyColumn(
                state = dragDropListState.lazyListState,
                modifier = modifier,
            ) {
                val allStateWrappers = stateWrappers.value

                // Keys come from the animation id for this adapter id, so a node keeps its
                // composition and animation state as it moves.
                itemsIndexed(
                    allStateWrappers,
                    key = { _, stateWrapper -> stateWrapper.treeItemState.id.getAnimationId(treeViewAdapterId) },
                    contentType = { _, stateWrapper -> stateWrapper.treeItemState.holderType },
                ) { position, stateWrapper ->
                    adapter.Item(
                        this,
                        stateWrapper.treeItemState,
                        stateWrapper.visibility,
                        position,
                        dragDropListState,
                        TreeViewAdapter::listKeyToTreeNodeId,
                    )

                    // Runs after every successful composition of the item, not only the first.
                    SideEffect {
                        treeViewAdapterId.onCompose(stateWrapper)
                    }

                    // Keyed on Unit, so observing and entry reporting happen once when the item
                    // enters composition, with its position at that moment.
                    DisposableEffect(Unit) {
                        stateWrapper.observe(treeViewAdapterId, currentKeys)
                        treeViewAdapterId.onEnterCompositionTree(stateWrapper, position)

                        onDispose {}
                    }
                }
            }
        }
    }
}
