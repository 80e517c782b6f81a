/*
 * Ties a domain listener to a stream of parameters: once started, each distinct parameters value
 * restarts the listener, so its fetcher reads the new values.
 */
package com.dalrolin.checkme.viewmodels

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.disposables.SerialDisposable

object ObservableDomainViewModel {

    interface Parameters

    /**
     * Runs a domain listener with the parameters its fetcher reads: it fetches again whenever
     * they change.
     */
    class Delegate<PARAMETERS : Parameters>(private val domainListener: DomainListener<*>) {

        val parametersRelay = BehaviorRelay.create<PARAMETERS>()

        /**
         * Throws if read before any parameters are set.
         */
        val parameters: PARAMETERS get() = parametersRelay.value!!

        private val parametersDisposable = SerialDisposable()

        fun start() {
            parametersDisposable.set(
                parametersRelay.distinctUntilChanged().subscribe {
                    domainListener.stop()
                    domainListener.start()
                }
            )
        }

        fun dispose() {
            parametersDisposable.set(null)

            domainListener.stop()
        }
    }
}
