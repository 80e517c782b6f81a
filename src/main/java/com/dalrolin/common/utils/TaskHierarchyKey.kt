/*
 * Identifies a task hierarchy, keyed either by a child task or by a project, each with a hierarchy
 * id.
 */
package com.dalrolin.common.utils

sealed class TaskHierarchyKey {
    abstract val taskHierarchyId: TaskHierarchyId

    data class Nested(val childTaskKey: TaskKey, override val taskHierarchyId: TaskHierarchyId) : TaskHierarchyKey()
    data class Project(val projectKey: ProjectKey<*>, override val taskHierarchyId: TaskHierarchyId) : TaskHierarchyKey()
}
