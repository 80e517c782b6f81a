/*
 * Either Preserve, or InheritanceBehavior carrying a ChildTaskProjectInheritance choice, which is
 * what ChildTaskProjectInheritance.toProjectPreservation builds.
 */
package com.dalrolin.checkme.domainmodel.updates

sealed interface ChildTaskProjectPreservation {

    object Preserve : ChildTaskProjectPreservation

    class InheritanceBehavior(val childTaskProjectInheritance: ChildTaskProjectInheritance) :
        ChildTaskProjectPreservation
}
