/*
 * Lets a DomainUpdate with no result be built from a lambda through create. It is run through
 * perform, which drops the Unit and keeps only completion or error.
 */
package com.dalrolin.checkme.domainmodel.update

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.common.time.ExactTimeStamp

/**
 * A domain update with no result.
 */
interface CompletableDomainUpdate : DomainUpdate<Unit> {

    companion object {

        /**
         * The lambda's Params become the update's Params unchanged.
         */
        fun create(name: String, action: (DomainFactory, ExactTimeStamp.Local) -> DomainUpdater.Params) =
            object : AbstractCompletableDomainUpdate(name) {

                override fun doCompletableAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local) =
                    action(domainFactory, now)
            }
    }

    fun perform(domainUpdater: DomainUpdater) = domainUpdater.performDomainUpdate(this).ignoreElement()
}
