/*
 * Keeps the latest value in a shared flow whose replay cache holds one item, so each new collector
 * first receives the most recent value, and reads and writes of value go through that cache.
 */
package com.dalrolin.common.utils.flow

import com.dalrolin.common.utils.singleOrEmpty
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

class BehaviorFlow<T : Any> private constructor(private val flow: MutableSharedFlow<T>) : Flow<T> by flow {

    companion object {

        operator fun <T : Any> invoke(initialValue: T? = null) =
            BehaviorFlow(MutableSharedFlow<T>(replay = 1).also {
                if (initialValue != null) it.tryEmit(initialValue)
            })
    }

    val valueOrNull get() = flow.replayCache.singleOrEmpty()

    /**
     * Throws when nothing has been emitted yet.
     */
    var value: T
        get() = valueOrNull!!
        set(value) {
            flow.tryEmit(value)
        }

    val hasValue get() = valueOrNull != null
}
