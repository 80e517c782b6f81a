/*
 * Creates a custom time for the current user with the given name and per-weekday hour and minute,
 * in a domain update whose Single emits the new time's key.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.DomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.CustomTimeKey
import io.reactivex.rxjava3.core.Single

fun DomainUpdater.createCustomTime(customTimeName: String, hourMinutes: Map<DayOfWeek, HourMinute>): Single<CustomTimeKey> =
    performDomainUpdate(object : DomainUpdate<CustomTimeKey> {

        override val name = "createCustomTime"

        override fun doAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Result<CustomTimeKey> {
            val customTime = domainFactory.myUserFactory.user.newCustomTime(customTimeName, hourMinutes)

            // The first Params argument is false, listeners are notified with
            // NotificationType.All, and no CloudParams are passed.
            return DomainUpdater.Result(customTime.key, DomainUpdater.Params(false, DomainListenerManager.NotificationType.All))
        }
    })
