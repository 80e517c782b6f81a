/*
 * Reverses an earlier ending of tasks in one completable domain update. Each task in the undo data
 * has its end data cleared, each recorded schedule has its end reset, and each listed nested task
 * hierarchy record loses its end time and offset. The returned params carry the caller's
 * notification type and the projects of the restored tasks.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.domain.TaskUndoData
import com.dalrolin.common.utils.TaskHierarchyKey
import io.reactivex.rxjava3.core.Completable

/**
 * Undoes a removal: the end of the tasks, of their schedules and of the task hierarchies it ended is
 * cleared, so they are current again.
 */
fun DomainUpdater.clearTaskEndTimeStamps(
    notificationType: DomainListenerManager.NotificationType,
    taskUndoData: TaskUndoData,
): Completable = CompletableDomainUpdate.create("clearTaskEndTimeStamps") { domainFactory, _ ->
    val tasks = taskUndoData.taskKeys.keys.map(domainFactory::getTaskForce)

    tasks.forEach { it.clearEndData() }

    // Only entries whose first element is non-null have a schedule to reopen.
    taskUndoData.taskKeys.values.mapNotNull { it.first }.forEach { it.scheduleRecord.setEnd(null, null) }

    // Each key is cast to Nested, so any other TaskHierarchyKey kind throws ClassCastException.
    taskUndoData.taskHierarchyKeys
        .map { it as TaskHierarchyKey.Nested }
        .forEach {
            val childTask = domainFactory.getTaskForce(it.childTaskKey)

            // getValue throws if the hierarchy id is missing from the child task's records.
            childTask.taskRecord.taskHierarchyRecords.getValue(it.taskHierarchyId).run {
                endTime = null
                endTimeOffset = null
            }

            // Runs after the record change, so the parent instances are invalidated once the
            // hierarchy is already reopened.
            childTask.invalidateParentInstances()
        }

    // Projects are listed once per task, so the list holds duplicates when tasks share a project.
    DomainUpdater.Params(true, notificationType, DomainFactory.CloudParams(tasks.map { it.projectKey }))
}.perform(this)
