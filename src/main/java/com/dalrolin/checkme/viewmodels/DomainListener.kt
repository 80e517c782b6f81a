/*
 * Keeps a screen's data in step with the domain. start registers the listener with
 * DomainListenerManager and fetches once, and each later onDomainChanged fetches again. A fetch
 * waits for the first non-null DomainFactory, runs the fetcher on the domain thread at the
 * listener's priority, and pushes the result into a BehaviorRelay on the main thread. Because a
 * new fetch disposes the one still running, the relay holds the latest data for any new
 * subscriber.
 */
package com.dalrolin.checkme.viewmodels

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.UserScope
import com.dalrolin.checkme.domainmodel.observeOnDomain
import com.dalrolin.checkme.utils.mapNotNull
import com.jakewharton.rxrelay3.BehaviorRelay
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.SerialDisposable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Fetches its data from the domain on the domain thread when started, and again on each domain
 * change until stopped; the data is handed on on the main thread, where the screens use it.
 */
abstract class DomainListener<DOMAIN_DATA : DomainData> {

    companion object {

        /**
         * Shared by every listener, so each instance gets its own DataId, counting up from 0.
         */
        private val nextDataId = AtomicInteger()
    }

    open val priority = Priority.DB

    abstract val domainResultFetcher: DomainResultFetcher<DOMAIN_DATA>

    val dataId = DataId(nextDataId.getAndIncrement())

    /**
     * Replays the last fetched data to each new subscriber.
     */
    private val domainDataRelay = BehaviorRelay.create<DOMAIN_DATA>()

    val domainData: Observable<DOMAIN_DATA> = domainDataRelay

    /**
     * Setting a new fetch disposes the previous one, so an older fetch cannot overwrite newer
     * data.
     */
    private val fetchDisposable = SerialDisposable()

    fun start() {
        DomainListenerManager.addListener(this)

        onDomainChanged()
    }

    fun stop() {
        DomainListenerManager.removeListener(this)

        // Disposes any running fetch; data already in the relay stays.
        fetchDisposable.set(null)
    }

    /**
     * firstOrError takes only the current factory, so each call makes exactly one fetch. Until
     * instanceRelay holds a non-null factory, the fetch waits.
     */
    fun onDomainChanged() {
        fetchDisposable.set(
            DomainFactory.instanceRelay
                .mapNotNull { it.value }
                .firstOrError()
                .observeOnDomain(priority)
                .map { domainResultFetcher.getDomainResult(UserScope(it)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domainDataRelay)
        )
    }

    interface DomainResultFetcher<T : Any> {

        fun getDomainResult(userScope: UserScope): T

        /**
         * Lets a fetcher be written as a block over the scope's DomainFactory alone.
         */
        class DomainFactoryData<T : Any>(private val block: (DomainFactory) -> T) : DomainResultFetcher<T> {

            override fun getDomainResult(userScope: UserScope) = block(userScope.domainFactory)
        }
    }
}
