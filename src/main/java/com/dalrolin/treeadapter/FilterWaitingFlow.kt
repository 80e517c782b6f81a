package com.dalrolin.treeadapter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes through only Waiting states and drops every other value from upstream.
 */
private class FilterWaitingFlow(private val upstream: Flow<Any?>) : Flow<TreeViewAdapter.ClearAnimationState.Waiting> {

    override suspend fun collect(collector: FlowCollector<TreeViewAdapter.ClearAnimationState.Waiting>) = upstream.collect {
        if (it is TreeViewAdapter.ClearAnimationState.Waiting) collector.emit(it)
    }
}
