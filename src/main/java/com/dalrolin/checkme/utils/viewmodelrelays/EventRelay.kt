/*
 * Holds values accepted while nobody is subscribed and hands them, in order, to the next
 * subscriber; after that, values pass straight through an inner PublishRelay. Only one observer is
 * allowed at a time, and a second one gets a SingleObserverException.
 */
package com.dalrolin.checkme.utils.viewmodelrelays

import com.jakewharton.rxrelay3.PublishRelay
import com.jakewharton.rxrelay3.Relay
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable
import java.util.concurrent.ConcurrentLinkedQueue

class EventRelay<T : Any> : Relay<T>() {

    // events accepted while nobody is subscribed, delivered to the next observer
    private val queue = ConcurrentLinkedQueue<T>()
    private val relay = PublishRelay.create<T>()

    override fun accept(value: T) {
        if (relay.hasObservers()) {
            check(queue.isEmpty())

            relay.accept(value)
        } else {
            queue.add(value)
        }
    }

    override fun hasObservers() = relay.hasObservers()

    override fun subscribeActual(observer: Observer<in T>) {
        if (relay.hasObservers())
            EmptyDisposable.error(SingleObserverException(), observer)
        else {
            relay.subscribe(observer)

            // Draining after subscribing lets the new observer receive the buffered values before
            // any later live ones.
            var value = queue.poll()
            while (value != null) {
                relay.accept(value)
                value = queue.poll()
            }
        }
    }
}
