package com.dalrolin.checkme.domainmodel.update

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import io.reactivex.rxjava3.core.Single

/**
 * Runs domain updates against the domain.
 */
abstract class DomainUpdater {

    /**
     * Runs the update and emits its data; how and on which thread is up to the subclass.
     */
    abstract fun <T : Any> performDomainUpdate(domainUpdate: DomainUpdate<T>): Single<T>

    /**
     * What follows an update: notify refreshes the device's notifications and alarm, saveParams
     * says how the changes are saved and whom to tell, cloudParams which projects changed.
     */
    class Params(
        val notify: Boolean = false,
        val saveParams: DomainFactory.SaveParams = DomainFactory.SaveParams(DomainListenerManager.NotificationType.All),
        val cloudParams: DomainFactory.CloudParams? = null,
    ) {

        // The common case: saves with this notification type, passing the cloudParams through.
        constructor(
            notify: Boolean,
            notificationType: DomainListenerManager.NotificationType,
            cloudParams: DomainFactory.CloudParams? = null,
        ) : this(notify, DomainFactory.SaveParams(notificationType), cloudParams)
    }

    /**
     * An update's value for its caller, paired with the Params for what follows.
     */
    class Result<T : Any>(val data: T, val params: Params)
}
