/*
 * Builds the paged list for a parent instance picker: root instances matching a search, without
 * excluded tasks, each turned into an entry that carries its matching descendants.
 * getParentInstancePickerData fetches one instance more than the requested pages hold, to learn
 * whether more exist. It then maps the first count of them through the private recursive
 * getInstanceData, which applies the same exclusion and search narrowing to child instances and
 * attaches a weight from ParentHistory.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.ParentHistory
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.checkme.utils.time.getDisplayText
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.dateAndOrdinalInstanceInfoComparator

/**
 * Pages are cumulative, so page 0 asks for 20 entries and page 2 for 60.
 */
private const val PARENT_INSTANCE_PAGE_SIZE = 20

/**
 * The reminders matching the search that a task can be added to, the pages up to page, without
 * those of the excluded tasks; showLoader tells that more follow.
 */
fun DomainFactory.getParentInstancePickerData(
    searchCriteria: SearchCriteria,
    page: Int,
    excludedTaskKeys: Set<TaskKey>,
): ParentInstanceViewModel.Data {
    MyCrashlytics.log("DomainFactory.getParentInstancePickerData")
    // Checked before any domain state is read.
    DomainThreadChecker.instance.requireDomainThread()

    val now = ExactTimeStamp.Local.now
    val searchContext = SearchContext.startSearch(searchCriteria, myUserFactory.user)
    // Weights are keyed by instance key; an instance with no entry gets 0.0 in getInstanceData.
    val weights = ParentHistory.getInstanceWeightMap(this)

    val count = PARENT_INSTANCE_PAGE_SIZE * (page + 1)

    // The single item beyond count is fetched only so that the result can tell whether another
    // page exists.
    val instances = getRootInstances(null, null, now, dateAndOrdinalInstanceInfoComparator, searchContext, excludedTaskKeys)
        .filter { it.first.task.taskKey !in excludedTaskKeys }
        .take(count + 1)
        .toList()

    // Only the first count instances become entries, each with a child search context derived from
    // its own match result.
    val instanceEntryDatas = searchContext.search {
        instances.take(count).map { (instance, matchResult) ->
            getInstanceData(instance, getChildrenSearchContext(matchResult), matchResult.matchesSearch, weights, excludedTaskKeys)
                .toInstanceEntryData()
        }
    }

    // showLoader is true when the extra item was found, for example 21 instances fetched for page
    // 0.
    return ParentInstanceViewModel.Data(instanceEntryDatas, instances.size > count)
}

private fun getInstanceData(
    instance: Instance,
    searchContext: SearchContext,
    matchesSearch: Boolean,
    weights: Map<InstanceKey, Double>,
    excludedTaskKeys: Set<TaskKey>,
): InstanceData {
    // Children are filtered by exclusion and default visibility before matching, and each one
    // recurses the same way, so an excluded task drops out at every depth along with its subtree.
    val childEntryDatas = searchContext.search {
        instance.childInstances
            .asSequence()
            .filter { it.task.taskKey !in excludedTaskKeys && it.isVisible(Instance.VisibilityOptions()) }
            .let { filterSearchCriteria(it, true) }
            .map { (child, matchResult) ->
                getInstanceData(child, getChildrenSearchContext(matchResult), matchResult.matchesSearch, weights, excludedTaskKeys)
                    .toInstanceEntryData()
            }
            .toList()
    }

    // The project name is set only for shared projects and is null otherwise; instanceKey is
    // passed in two separate positions.
    return InstanceData(
        instance,
        instance.name,
        childEntryDatas,
        instance.instanceKey,
        getDisplayText(instance.instanceDateTime),
        instance.task.note,
        (instance.project as? SharedProject)?.name,
        instance.instanceDateTime.timeStamp,
        instance.instanceKey,
        matchesSearch,
        instance.instanceDateTime.toDateTimePair(),
        weights[instance.instanceKey] ?: 0.0,
    )
}
