package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.domain.TaskUndoData
import io.reactivex.rxjava3.core.Completable

/**
 * Undoes a removal: the tasks' end data is cleared, so they are current again.
 */
fun DomainUpdater.clearTaskEndTimeStamps(
    notificationType: DomainListenerManager.NotificationType,
    taskUndoData: TaskUndoData,
): Completable = CompletableDomainUpdate.create("clearTaskEndTimeStamps") { domainFactory, _ ->
    val tasks = taskUndoData.taskKeys.keys.map(domainFactory::getTaskForce)

    tasks.forEach { it.clearEndData() }

    DomainUpdater.Params(true, notificationType, DomainFactory.CloudParams(tasks.map { it.projectKey }))
}.perform(this)
