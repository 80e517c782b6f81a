package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskHierarchyKey

/**
 * Keeps the tasks still current at now and the root instances still visible, with all they make
 * relevant, and deletes the tasks, hierarchies, instances and schedules that stay irrelevant; a
 * deleted task is taken out of the lists that load it. Projects and custom times are only marked,
 * as their records are never deleted.
 */
fun deleteIrrelevant(rootTaskProvider: OwnedProject.RootTaskProvider, projects: Map<ProjectKey<*>, OwnedProject>, now: ExactTimeStamp.Local) {
    // A snapshot list, so the deletions below do not change what is iterated.
    val tasks = rootTaskProvider.tasks.values.toList()

    val taskRelevances = tasks.associate { it.taskKey to TaskRelevance(it) }
    val taskHierarchyRelevances: Map<TaskHierarchyKey, TaskHierarchyRelevance> = tasks.flatMap { it.parentTaskHierarchies }.associate { it.taskHierarchyKey to TaskHierarchyRelevance(it) }
    // This map is mutable because marking can add instances that are not in it yet.
    val instanceRelevances = rootTaskProvider.allExistingInstances.associate { it.instanceKey to InstanceRelevance(it) }.toMutableMap()
    val scheduleRelevances = tasks.flatMap { it.schedules }.associate { it.key to ScheduleRelevance(it) }.toMutableMap()

    // Tasks with no end are current and seed the marking.
    tasks.filter { it.endExactTimeStamp == null }
        .forEach { taskRelevances.getValue(it.taskKey).setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now, listOf("current")) }

    instanceRelevances.values
        .toList()
        .filter { it.instance.isRootInstance && it.instance.isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(now), isOnline = true)) }
        .forEach { it.setRelevant(taskRelevances, taskHierarchyRelevances, instanceRelevances, scheduleRelevances, now) }

    val customTimeRelevanceCollection = CustomTimeRelevanceCollection()
    val remoteProjectRelevances = projects.mapValues { RemoteProjectRelevance(it.value) }

    // Projects and custom times are marked only from tasks already found relevant, so this must
    // follow both seeding passes.
    taskRelevances.values.filter { it.relevant }.forEach { it.setRemoteRelevant(customTimeRelevanceCollection, remoteProjectRelevances) }

    // Deleting starts only after all marking is done, so nothing later marked relevant is deleted.
    taskHierarchyRelevances.values.filter { !it.relevant }.forEach { it.taskHierarchy.delete() }
    instanceRelevances.values.filter { !it.relevant }.forEach { it.instance.task.deleteInstance(it.instance) }
    scheduleRelevances.values.filter { !it.relevant }.forEach { it.schedule.scheduleRecord.delete() }

    // An irrelevant task's key is removed from every project's list and every task's lists, not
    // just the one that held it.
    taskRelevances.values.filter { !it.relevant }.map { it.task }.forEach { task ->
        task.taskRecord.delete()

        (projects.values.map { it.rootTaskParentDelegate } + tasks.flatMap { listOf(it.taskRecord.rootTaskParentDelegate, it.taskRecord.childTaskKeyDelegate) })
            .forEach { it.removeRootTaskKey(task.taskKey) }
    }
}
