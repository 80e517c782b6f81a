/*
 * Adapts DomainUpdate<Unit> so that subclasses only return Params: doAction runs
 * doCompletableAction and pairs its Params with Unit as the result.
 */
package com.dalrolin.checkme.domainmodel.update

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.common.time.ExactTimeStamp

abstract class AbstractCompletableDomainUpdate(override val name: String) : CompletableDomainUpdate {

    abstract fun doCompletableAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Params

    override fun doAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local) =
        DomainUpdater.Result(Unit, doCompletableAction(domainFactory, now))
}
