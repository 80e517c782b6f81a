/*
 * Each iterator reads the shared cache through its own index and pulls from the single inner
 * iterator only at the cache's end, so every iterator sees the same values in order.
 */
package com.dalrolin.common.utils

// Iterates the inner sequence at most once, caching its values so this sequence can be iterated repeatedly
class CachedSequence<T>(innerSequence: Sequence<T>) : Sequence<T> {

    private val cachedValues = mutableListOf<T>()
    private var complete = false
    private val innerIterator = innerSequence.iterator()

    override fun iterator() = object : Iterator<T> {

        var index = 0

        override fun hasNext(): Boolean {
            check(index <= cachedValues.size)

            return when {
                index < cachedValues.size -> true
                complete -> false
                else -> {
                    val innerHasNext = innerIterator.hasNext()
                    // Recording exhaustion lets later hasNext calls from any iterator return false
                    // without asking the inner iterator again.
                    if (!innerHasNext) complete = true
                    innerHasNext
                }
            }
        }

        override fun next(): T {
            check(index <= cachedValues.size)

            if (index == cachedValues.size) {
                check(!complete)
                // Only an iterator at the cache's end appends, growing the cache by one value.
                cachedValues += innerIterator.next()
            }

            return cachedValues[index].also { index++ }
        }
    }
}
