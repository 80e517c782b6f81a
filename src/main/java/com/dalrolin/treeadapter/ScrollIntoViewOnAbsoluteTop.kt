package com.dalrolin.treeadapter

import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyListItemInfo

import com.dalrolin.treeadapter.drag.DragDropListState

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Scroll the target position into view whenever [TreeViewAdapter.scrollPositionIntoViewTriggerFlow] emits, using the
 * latest value of [absoluteTopFlow].
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun scrollIntoViewOnAbsoluteTop(
    absoluteTopFlow: MutableSharedFlow<Float>,
    adapter: TreeViewAdapter,
    visibleItemsInfo: State<List<LazyListItemInfo>>,
    dragDropListState: DragDropListState,
) = absoluteTopFlow.transformLatest { absoluteTop ->
    emitAll(adapter.scrollPositionIntoViewTriggerFlow.map { trigger -> Pair(absoluteTop, trigger) })
}
    .collect(ScrollIntoViewCollector(adapter, visibleItemsInfo, dragDropListState))
