package com.dalrolin.checkme.domainmodel.update

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.common.time.ExactTimeStamp

/**
 * A named change of the domain, giving a result of type T.
 */
interface DomainUpdate<T : Any> {

    /**
     * Identifies the update.
     */
    val name: String

    /**
     * Changes the domain at now and returns the result with the Params for what follows.
     */
    fun doAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Result<T>
}
