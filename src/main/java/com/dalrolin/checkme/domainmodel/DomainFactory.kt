package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.domainmodel.update.DomainUpdate
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.ProjectKey
import com.jakewharton.rxrelay3.BehaviorRelay

class DomainFactory {

    companion object {

        val instanceRelay = BehaviorRelay.createDefault(NullableWrapper<DomainFactory>())

        val instance get() = instanceRelay.value!!.value!!

        val isSaved = BehaviorRelay.createDefault(false)
    }

    fun <T : Any> updateDomain(domainUpdate: DomainUpdate<T>): T {
        MyCrashlytics.log("DomainFactory.updateDomain: ${domainUpdate.name}")
        DomainThreadChecker.instance.requireDomainThread()

        val (data, params) = domainUpdate.doAction(this, ExactTimeStamp.Local.now).let { it.data to it.params }

        DomainListenerManager.notify(params.saveParams.notificationType)

        return data
    }

    /**
     * forceSave tells the listeners of the change even when no record changed.
     */
    class SaveParams(val notificationType: DomainListenerManager.NotificationType, val forceSave: Boolean = false)

    class CloudParams(val projectKeys: Collection<ProjectKey<*>>) {

        constructor(vararg projectKeys: ProjectKey<*>) : this(projectKeys.toSet())
    }
}
