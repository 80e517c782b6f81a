/*
 * Selects a child task's project: Inherit, or Override as a given shared project or as Private;
 * toProjectPreservation wraps this choice in InheritanceBehavior.
 */
package com.dalrolin.checkme.domainmodel.updates

import com.dalrolin.common.utils.ProjectKey

sealed interface ChildTaskProjectInheritance {

    object Inherit : ChildTaskProjectInheritance

    sealed interface Override : ChildTaskProjectInheritance {

        class Shared(val projectKey: ProjectKey.Shared) : Override

        object Private : Override
    }

    fun toProjectPreservation() = ChildTaskProjectPreservation.InheritanceBehavior(this)
}
