package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.viewmodels.DataId
import com.dalrolin.checkme.viewmodels.DomainListener

/**
 * The listeners that show domain data; each domain change tells them to fetch it again.
 */
object DomainListenerManager {

    private val domainListeners = mutableSetOf<DomainListener<*>>()

    /**
     * Synchronized, so adding or removing a listener cannot interleave with a notify running on
     * another thread.
     */
    @Synchronized
    fun addListener(domainListener: DomainListener<*>) = domainListeners.add(domainListener)

    @Synchronized
    fun removeListener(domainListener: DomainListener<*>) = domainListeners.remove(domainListener)

    @Synchronized
    fun notify(notificationType: NotificationType) {
        val first = (notificationType as? NotificationType.First)?.dataId

        // sortedByDescending puts the matching listener first and keeps the rest in set order; the
        // loop runs over a sorted copy.
        domainListeners.sortedByDescending { it.dataId == first }.forEach { it.onDomainChanged() }
    }

    sealed class NotificationType {

        object All : NotificationType()

        /**
         * The listener with this id, the one that made the change, fetches before the others.
         */
        class First(val dataId: DataId) : NotificationType()
    }
}
