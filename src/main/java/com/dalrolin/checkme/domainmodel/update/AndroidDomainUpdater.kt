package com.dalrolin.checkme.domainmodel.update

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.observeOnDomain
import com.dalrolin.checkme.utils.mapNotNull
import com.mindorks.scheduler.Priority

/**
 * Runs each update on the domain thread, once the domain has loaded.
 */
object AndroidDomainUpdater : DomainUpdater() {

    /**
     * Waits for the first loaded DomainFactory, skipping empty relay values, so an update made
     * before loading is held rather than lost. The update itself then runs on the domain thread at
     * high priority.
     */
    override fun <T : Any> performDomainUpdate(domainUpdate: DomainUpdate<T>) = DomainFactory.instanceRelay
        .mapNotNull { it.value }
        .firstOrError()
        .observeOnDomain(Priority.HIGH)
        .map { it.updateDomain(domainUpdate) }
}
