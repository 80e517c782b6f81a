/*
 * Keeps the stored lists of root task ids in step with the loaded tasks. trackRootTaskIds runs an
 * action with a flag set. After the action it rewrites two kinds of list: each project's list of
 * top-level task keys, and each task's list of tasks whose instances sit under its instances.
 * Nested calls just run their action, so only the outermost call updates the lists.
 */
package com.dalrolin.common.firebase.models.task

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.records.RootTaskParentDelegate
import com.dalrolin.common.utils.TaskKey

/**
 * Root task ids say which tasks load with what: a project lists its top-level tasks, a task the
 * tasks whose instances are put under its instances. Records are created only inside
 * trackRootTaskIds, which brings those lists up to date afterwards.
 */
object ProjectRootTaskIdTracker {

    private var tracking = false

    /**
     * Throws IllegalStateException when called outside trackRootTaskIds, letting record-creating
     * code insist on being tracked.
     */
    fun checkTracking() = check(tracking)

    fun <T> trackRootTaskIds(rootTaskProvider: OwnedProject.RootTaskProvider, action: () -> T): T {
        // A nested call leaves the update to the outer call, which runs it once after all the work
        // is done.
        if (tracking) return action()

        // Captured before the action, so a project that loses its last top-level task during the
        // action still gets its list emptied.
        val oldProjects = getTopLevelTasks(rootTaskProvider).map { it.project }

        tracking = true

        try {
            // The update runs only if the action returns normally, while the flag is still set;
            // finally clears the flag even when the action throws.
            return action().also { updateRootTaskKeys(rootTaskProvider, oldProjects) }
        } finally {
            tracking = false
        }
    }

    private fun getTopLevelTasks(rootTaskProvider: OwnedProject.RootTaskProvider) =
            rootTaskProvider.tasks.values.filter { it.parentTask == null }

    /**
     * Writes only the difference: with current keys {A, B} and wanted keys {B, C}, it adds C,
     * removes A and leaves B untouched.
     */
    private fun RootTaskParentDelegate.setRootTaskKeys(taskKeys: Set<TaskKey>) {
        (taskKeys - rootTaskKeys).forEach(this::addRootTaskKey)
        (rootTaskKeys - taskKeys).forEach(this::removeRootTaskKey)
    }

    private fun updateRootTaskKeys(rootTaskProvider: OwnedProject.RootTaskProvider, oldProjects: List<OwnedProject>) {
        val topLevelTasks = getTopLevelTasks(rootTaskProvider)

        (oldProjects + topLevelTasks.map { it.project }).distinct().forEach { project ->
            project.rootTaskParentDelegate.setRootTaskKeys(
                    topLevelTasks.filter { it.project == project }.map { it.taskKey }.toSet()
            )
        }

        // Pairs each instance whose parent state is Parent with its parent instance's task key,
        // then groups the pairs by that key. A task with no such instances gets an empty set,
        // which clears its list.
        val childInstanceTaskKeys = rootTaskProvider.allExistingInstances
                .mapNotNull { instance -> (instance.parentState as? Instance.ParentState.Parent)?.let { it.parentInstanceKey.taskKey to instance.task.taskKey } }
                .groupBy({ it.first }, { it.second })

        rootTaskProvider.tasks.values.forEach {
            it.taskRecord.rootTaskParentDelegate.setRootTaskKeys(childInstanceTaskKeys[it.taskKey].orEmpty().toSet())
        }
    }

    /**
     * Fills in the child task ids of tasks stored before they were kept.
     */
    fun migrateChildTaskKeys(tasks: Map<TaskKey, Task>, rootTaskProvider: OwnedProject.RootTaskProvider) {
        // Tracked, so the root task lists are rebuilt once after all child keys are added. A task
        // already marked migrated is skipped, so each task is migrated only once.
        trackRootTaskIds(rootTaskProvider) {
            tasks.values
                    .filter { !it.taskRecord.childTaskIdsMigrated }
                    .forEach { parentTask ->
                        tasks.values
                                .filter { task -> task.parentTaskHierarchies.any { it.parentTaskKey == parentTask.taskKey } }
                                .forEach { parentTask.taskRecord.childTaskKeyDelegate.addRootTaskKey(it.taskKey) }

                        parentTask.taskRecord.childTaskIdsMigrated = true
                    }
        }
    }
}
