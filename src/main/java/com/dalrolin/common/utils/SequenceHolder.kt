/*
 * Lazily merges individually sorted sequences into one sorted sequence by keeping each sequence's
 * next element peeked.
 */
package com.dalrolin.common.utils

private data class SequenceHolder<T>(private val sequence: Sequence<T>) {

    private val iterator = sequence.iterator()

    /**
     * Peeked head of the sequence; null means the sequence is exhausted.
     */
    var nextValue: T? = tryGetNextValue()

    private fun tryGetNextValue() = if (iterator.hasNext()) iterator.next() else null

    fun getNext() {
        checkNotNull(nextValue)

        nextValue = tryGetNextValue()
    }
}

/**
 * Merges sequences that are each sorted by comparator into one sorted sequence.
 */
fun <T : InstanceInfo> combineInstanceSequences(sequences: List<Sequence<T>>, comparator: Comparator<in T>): Sequence<T> = sequence {
    val holders = sequences.map { SequenceHolder(it) }

    while (true) {
        // Each round takes the smallest head, e.g. heads 3 and 5 yield 3; ties go to the earlier
        // list entry, and the loop ends once every head is null.
        val holder = holders.filter { it.nextValue != null }.minWithOrNull(compareBy(comparator) { it.nextValue!! }) ?: break

        yield(holder.nextValue!!)

        holder.getNext()
    }
}
