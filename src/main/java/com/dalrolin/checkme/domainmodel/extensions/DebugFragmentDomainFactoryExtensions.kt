/*
 * Sets debug mode as a named domain update: the lambda changes the factory and returns save
 * params, and perform runs it on this updater, returning a Completable.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import io.reactivex.rxjava3.core.Completable

fun DomainUpdater.setDebugMode(debugMode: Boolean): Completable {
    return CompletableDomainUpdate.create("setDebugMode") { domainFactory, _ ->
        domainFactory.setDebugMode(debugMode)

        // The save params carry NotificationType.All and the flag true, and the lambda returns
        // them as its result.
        val saveParams = DomainFactory.SaveParams(DomainListenerManager.NotificationType.All, true)

        DomainUpdater.Params(saveParams = saveParams)
    }.perform(this)
}
