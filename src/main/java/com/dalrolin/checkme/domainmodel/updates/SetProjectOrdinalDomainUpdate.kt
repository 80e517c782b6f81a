/*
 * Sets an ordinal either for a set of child tasks under a parent task in a shared project, or for
 * a whole project, then returns what must be saved. doCompletableAction branches on whether
 * parentTaskKey is present, and both branches pass through the given notification type.
 */
package com.dalrolin.checkme.domainmodel.updates

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.AbstractCompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManagerTaskDelegate
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey

internal class SetProjectOrdinalDomainUpdate(
        private val notificationType: DomainListenerManager.NotificationType,
        private val projectKey: ProjectKey<*>,
        private val parentTaskKey: TaskKey?,
        private val childTaskKeys: Set<TaskKey>,
        private val ordinal: Ordinal
) : AbstractCompletableDomainUpdate("SetProjectOrdinalDomainUpdate") {

    override fun doCompletableAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Params {
        if (parentTaskKey != null) {
            // A parent task key is only accepted for shared projects; check throws
            // IllegalStateException before anything is changed.
            check(projectKey is ProjectKey.Shared)

            val project = domainFactory.projectsFactory.getSharedProjectForce(projectKey)

            val task = domainFactory.getTaskForce(parentTaskKey)

            // The key combines the child set with the parent, so the same children under another
            // parent get a separate ordinal.
            project.projectOrdinalManager.setTaskOrdinal(
                ProjectOrdinalManagerTaskDelegate.Key(childTaskKeys, parentTaskKey),
                ordinal,
                now
            )

            // Cloud params name both the edited project and the top-level task's project, which
            // may differ.
            return DomainUpdater.Params(
                true,
                notificationType,
                DomainFactory.CloudParams(projectKey, task.topLevelTask.projectKey)
            )
        } else {
            // Without a parent, the ordinal goes on the project itself and childTaskKeys is
            // ignored.
            domainFactory.projectsFactory.getProjectForce(projectKey).setOrdinal(ordinal)

            return DomainUpdater.Params(true, notificationType, DomainFactory.CloudParams(projectKey))
        }
    }
}
