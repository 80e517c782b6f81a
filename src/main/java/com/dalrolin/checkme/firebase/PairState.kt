/*
 * Tracks which of a cached paper value and a first Firebase value arrived first, one combined pair
 * at a time, and decides what to publish. Each processNextPair call returns the next state,
 * starting from SkippingFirst and ending in Terminal, and emission holds the value to publish
 * after that step, or null for none.
 */
package com.dalrolin.checkme.firebase

import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper.LoadState

internal sealed class PairState<T : Any, U : Any> {

    /**
     * Given the latest pair of load states, returns the following state; a failed check throws
     * IllegalStateException for a sequence the machine does not expect.
     */
    abstract fun processNextPair(newPaperState: LoadState<T>, newFirebaseState: LoadState<U>): PairState<T, U>

    abstract val emission: U?

    class SkippingFirst<T : Any, U : Any>(
            private val converter: Converter<T, U>
    ) : PairState<T, U>() {

        override fun processNextPair(newPaperState: LoadState<T>, newFirebaseState: LoadState<U>): PairState<T, U> {
            // Both sides Initial means nothing has loaded yet.
            return if (newPaperState is LoadState.Initial && newFirebaseState is LoadState.Initial) {
                SkippingFirst(converter)
            } else if (newPaperState is LoadState.Initial) {
                check(newFirebaseState is LoadState.Loaded)

                FirebaseCameFirst(newFirebaseState.value)
            } else {
                // This branch needs paper Loaded while Firebase is still Initial.
                check(newPaperState is LoadState.Loaded)
                check(newFirebaseState is LoadState.Initial)

                PaperCameFirst(newPaperState.value, converter)
            }
        }

        override val emission: U? = null
    }

    class PaperCameFirst<T : Any, U : Any>(
            private val paper: T,
            private val converter: Converter<T, U>
    ) : PairState<T, U>() {

        override fun processNextPair(newPaperState: LoadState<T>, newFirebaseState: LoadState<U>): PairState<T, U> {
            check(newPaperState is LoadState.Loaded)
            check(newFirebaseState is LoadState.Loaded)

            // The Firebase value is published only when it converts to something other than the
            // cached paper, so an unchanged cache produces no second emission.
            return if (converter.snapshotToPaper(newFirebaseState.value) == paper)
                Terminal(null)
            else
                Terminal(newFirebaseState.value)
        }

        override val emission = converter.copyPaperToSnapshot(paper)
    }

    class FirebaseCameFirst<T : Any, U : Any>(private val firebase: U) : PairState<T, U>() {

        override fun processNextPair(newPaperState: LoadState<T>, newFirebaseState: LoadState<U>) = Terminal<T, U>(null).apply {
            check(newPaperState is LoadState.Loaded)
            check(newFirebaseState is LoadState.Loaded)
            // The Firebase value must be the same one first seen.
            check(newFirebaseState.value == firebase)
        }

        override val emission: U? = firebase
    }

    class Terminal<T : Any, U : Any>(override val emission: U?) : PairState<T, U>() {

        /**
         * No further pair is expected after the final state.
         */
        override fun processNextPair(newPaperState: LoadState<T>, newFirebaseState: LoadState<U>) =
                throw IllegalStateException()
    }
}
