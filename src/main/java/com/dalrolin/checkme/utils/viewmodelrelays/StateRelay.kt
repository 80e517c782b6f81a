/*
 * Keeps the latest accepted value, sends it to a new observer on subscription and then forwards
 * later values live; a second simultaneous observer receives a SingleObserverException.
 */
package com.dalrolin.checkme.utils.viewmodelrelays

import com.jakewharton.rxrelay3.PublishRelay
import com.jakewharton.rxrelay3.Relay
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable

class StateRelay<T : Any> : Relay<T>() {

    private var value: T? = null
    private val relay = PublishRelay.create<T>()

    override fun accept(value: T) {
        this.value = value
        relay.accept(value)
    }

    override fun hasObservers() = relay.hasObservers()

    override fun subscribeActual(observer: Observer<in T>) {
        if (hasObservers())
            EmptyDisposable.error(SingleObserverException(), observer)
        else {
            relay.subscribe(observer)
            // Only the latest value is replayed, and nothing is sent if no value has been accepted
            // yet.
            value?.let { relay.accept(it) }
        }
    }
}
