/*
 * Merges the requested output keys of two stores into one set, recomputed only when the trigger
 * source emits, starting from an empty set.
 */
package com.dalrolin.checkme.firebase.dependencies

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.combineLatest
import io.reactivex.rxjava3.kotlin.withLatestFrom

class RequestMerger<OUTPUT>(triggerSource: TriggerSource, store1: RequestKeyStore<*, OUTPUT>, store2: RequestKeyStore<*, OUTPUT>) {

    /**
     * Triggers that arrive before both stores have emitted are dropped by withLatestFrom.
     * Flattening makes a key requested by both stores appear once, and the last
     * distinctUntilChanged passes only sets that changed.
     */
    val outputObservable = triggerSource.trigger
            .withLatestFrom(listOf(store1.requestedOutputKeysObservable, store2.requestedOutputKeysObservable).combineLatest { it })
            .map { Wrapper(it.second) }
            .distinctUntilChanged()
            .map { wrapper ->
                wrapper.value
                        .flatten()
                        .flatten()
                        .toSet()
            }
            .startWithItem(setOf())
            .distinctUntilChanged()!!

    // Compared by identity, so the first distinctUntilChanged lets every trigger emission through
    private class Wrapper<OUTPUT>(val value: List<Collection<Set<OUTPUT>>>)

    interface TriggerSource {

        /**
         * Only the timing of its emissions matters; their values are ignored.
         */
        val trigger: Observable<*>
    }
}
