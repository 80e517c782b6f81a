/*
 * Reconciles a task's child schedules with a new list of parent links in two steps:
 * getUpdateChildrenData plans the change, and updateChildren applies it. Planning splits existing
 * child schedule groups into ones to keep and ones to clear, and lists the new links still to be
 * set. When exactly one new link must be set and the task has one visible instance, that instance
 * is reused instead of creating a schedule. Applying checks that groups still have their recorded
 * parents, sets the new links, then unparents cleared instances that were neither reused nor
 * added.
 */
package com.dalrolin.common.firebase.models.task

import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.noOpInstanceInfoComparator

object ChildrenUpdate {

    // only reused when exactly one instance is visible
    fun getReusableInstance(task: Task) = task.getInstances(null, null, noOpInstanceInfoComparator)
            .singleOrNull { it.isVisible(Instance.VisibilityOptions()) }

    fun getUpdateChildrenData(task: Task, newChildScheduleDatas: List<ScheduleDataChild>): UpdateChildrenData {
        val reusableInstance = getReusableInstance(task)

        val childChangeResult = processChildChanges(task, newChildScheduleDatas)

        return UpdateChildrenData(
                newChildScheduleDatas.singleOrNull()?.let { child ->
                    SingleChildData(child, reusableInstance ?: return@let null)
                        .takeIf { childChangeResult.setChildScheduleDatas.contains(child) }
                },
                childChangeResult
        )
    }

    fun processChildChanges(task: Task, newChildScheduleDatas: List<ScheduleDataChild>): ChildChangeResult {
        // Example: existing groups for A and B with new datas [B, C] give keep [B], clear [A], set
        // [C].
        val (
                keepChildScheduleGroups,
                clearChildScheduleGroups,
        ) = ScheduleGroupChild.getGroups(task).partition { newChildScheduleDatas.contains(it.scheduleData) }

        val setChildScheduleDatas = newChildScheduleDatas.filter { it !in keepChildScheduleGroups.map { it.scheduleData } }

        return ChildChangeResult(
                keepChildScheduleGroups,
                clearChildScheduleGroups,
                setChildScheduleDatas
        )
    }

    fun updateChildren(
            task: Task,
            shownFactory: Instance.ShownFactory,
            updateChildrenData: UpdateChildrenData,
            additionalExcludeInstances: List<Instance> = listOf(),
    ) {
        val singleChildData = updateChildrenData.singleChildData
        val childChangeResult = updateChildrenData.childChangeResult

        // The reused instance joins the exclusions so it is neither re-created nor unparented; it
        // must not already be in the caller's list.
        val excludeInstances = singleChildData
                ?.let {
                    check(!additionalExcludeInstances.contains(it.reusableInstance))
                    additionalExcludeInstances + it.reusableInstance
                }
                ?: additionalExcludeInstances

        // Collects every instance that must survive the final unparenting step.
        val additions = excludeInstances.toMutableSet()

        checkUnchanged(childChangeResult.keepChildScheduleGroups)

        // Cleared groups whose instance the caller excludes are skipped and not validated; the
        // reused instance is not filtered here but by additions at the end.
        val clearChildInstances = childChangeResult.clearChildScheduleGroups.filter { it.instance !in additionalExcludeInstances }.also {
            checkUnchanged(it)
        }

        // Fails if any new parent key already parents one of the task's existing instances.
        check(
                childChangeResult.setChildScheduleDatas
                        .map { it.parentInstanceKey }
                        .intersect(
                                task.existingInstances
                                        .values
                                        .map { it.parentState }
                                        .filterIsInstance<Instance.ParentState.Parent>()
                                        .map { it.parentInstanceKey }
                        )
                        .isEmpty()
        )

        if (singleChildData != null) {
            singleChildData.reusableInstance.run {
                // Moves the reused instance to its new parent's date and time before linking it.
                setInstanceDateTime(
                        shownFactory,
                        task.parent.getInstance(singleChildData.child.parentInstanceKey).instanceDateTime,
                )

                setParentState(singleChildData.child.parentInstanceKey)
            }
        } else {
            // Kept instances are passed as exclusions so createChildSchedules leaves them alone;
            // the instances it returns are protected from unparenting.
            additions.addAll(
                    task.createChildSchedules(
                            childChangeResult.setChildScheduleDatas,
                            additionalExcludeInstances + childChangeResult.keepChildScheduleGroups.map { it.instance }
                    )
            )
        }

        clearChildInstances.map { it.instance }.filter { it !in additions }.also { instances ->
            instances.forEach {
                check(it.exists())

                it.setParentState(Instance.ParentState.Unset)
                // A root instance that no longer fits its own schedule is hidden.
                if (it.isRootInstance && !it.matchesSchedule(true))
                    it.hide()
            }
        }
    }

    /**
     * Throws when an instance's current parent key differs from the one recorded in its group,
     * including when the instance has no parent at all.
     */
    private fun checkUnchanged(list: List<ScheduleGroupChild>) {
        for (scheduleGroup in list) {
            val existingParentInstanceKey = (scheduleGroup.instance.parentState as? Instance.ParentState.Parent)?.parentInstanceKey
            if (existingParentInstanceKey != scheduleGroup.parentInstance.instanceKey)
                throw IllegalStateException("Instance '${scheduleGroup.instance}' parent has been changed from '${scheduleGroup.parentInstance}' to ${scheduleGroup.instance.parentInstance}")
        }
    }

    data class UpdateChildrenData(val singleChildData: SingleChildData?, val childChangeResult: ChildChangeResult)

    data class SingleChildData(val child: ScheduleDataChild, val reusableInstance: Instance)

    data class ChildChangeResult(
            val keepChildScheduleGroups: List<ScheduleGroupChild>,
            val clearChildScheduleGroups: List<ScheduleGroupChild>,
            val setChildScheduleDatas: List<ScheduleDataChild>,
    )
}
