package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.GroupingMode
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.InstanceDescriptor
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.MixedInstanceDataCollection
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.ProjectBridge
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.SingleBridge
import com.dalrolin.checkme.domainmodel.ProjectInfoMode
import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.time.ExactTimeStamp

/**
 * The instance's visible children matching the search, each with its own children, split into
 * those not done and those done.
 */
fun DomainFactory.getChildInstanceDatas(
    instance: Instance,
    now: ExactTimeStamp.Local,
    searchContext: SearchContext,
): Pair<List<InstanceDescriptor>, List<InstanceDescriptor>> = searchContext.search {
    // Each child's own children are searched with a context derived from its match result, so the
    // recursion goes down one level per call and stops at instances with no visible children.
    filterSearchCriteria(
        instance.childInstances
            .asSequence()
            .filter { it.isVisible(Instance.VisibilityOptions(Instance.VisibilityOptions.Hack24.Show(now))) },
        true,
    ).map { (childInstance, matchResult) ->
        val (children, doneChildren) = getChildInstanceDatas(childInstance, now, getChildrenSearchContext(matchResult))

        // The descriptor keeps the child instance next to its wrapped data, so splitDone and the
        // grouping code can read done, project and groupByProject from it.
        InstanceDescriptor(
            GroupListDataWrapper.InstanceData.fromInstance(childInstance, this@getChildInstanceDatas, children, doneChildren, matchResult.matchesSearch),
            childInstance.groupByProject,
            childInstance,
        )
    }.toList()
}.splitDone()

/**
 * Order is kept within each half: first holds descriptors whose done is null, second those with a
 * done value.
 */
fun List<InstanceDescriptor>.splitDone() = partition { it.instance.done == null }

/**
 * With GroupingMode.Projects, the instances grouped by project share one row per project, placed
 * by its first instance.
 */
fun newMixedInstanceDataCollection(
    instanceDescriptors: List<InstanceDescriptor>,
    compareBy: SingleBridge.CompareBy,
    groupingMode: GroupingMode,
    allowReordering: Boolean,
    projectInfoMode: ProjectInfoMode,
): MixedInstanceDataCollection {
    // Sorting before grouping matters because groupBy keeps keys in first-seen order, so each
    // project row lands where its earliest sorted instance sits.
    val sorted = instanceDescriptors.sortedWith(compareBy.comparator)

    val bridges = when (groupingMode) {
        GroupingMode.None -> sorted.map { SingleBridge(it, projectInfoMode) }
        // Descriptors not grouped by project use themselves as the key, so each forms a group of
        // one; grouped ones use their project as the key.
        GroupingMode.Projects -> sorted.groupBy { if (it.groupByProject) it.instance.project else it }.map { (key, group) ->
            if (key is SharedProject) {
                // Instances inside a project row get ProjectInfoMode.Hide whatever projectInfoMode
                // was passed.
                ProjectBridge(key, group.map { SingleBridge(it, ProjectInfoMode.Hide) })
            } else {
                // Reached by self-keyed descriptors, whose group holds just that one descriptor.
                SingleBridge(group.single(), projectInfoMode)
            }
        }
    }

    return MixedInstanceDataCollection(bridges, allowReordering)
}

/**
 * The latest done first.
 */
fun List<InstanceDescriptor>.toDoneSingleBridges(showProject: Boolean, projectInfoMode: ProjectInfoMode) =
    sortedByDescending { it.instance.done }.map {
        // showProject set to true overrides the passed mode with Show; otherwise projectInfoMode
        // is used unchanged.
        SingleBridge(it, if (showProject) ProjectInfoMode.Show else projectInfoMode)
    }
