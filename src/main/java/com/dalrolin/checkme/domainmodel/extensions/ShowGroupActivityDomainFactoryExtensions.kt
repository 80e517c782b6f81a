/*
 * Builds the data for the group screen: a title, an optional time caption and the list of
 * instances. getShowGroupData chooses the captions from the parameter kind, then getGroupListData
 * picks the instances, turns each one and its children into InstanceData, splits done items from
 * pending ones and adds custom times and a drop target. Everything must run on the domain thread.
 * One "now" time stamp, taken at the start, is shared by all visibility and child checks so that
 * they agree.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.InstanceDescriptor
import com.dalrolin.checkme.domainmodel.GroupTypeFactory.SingleBridge
import com.dalrolin.checkme.domainmodel.ProjectInfoMode
import com.dalrolin.checkme.gui.instances.ShowGroupActivity
import com.dalrolin.checkme.gui.instances.drag.DropParent
import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper
import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper.CustomTimeData
import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper.InstanceData
import com.dalrolin.checkme.utils.time.getCalendar
import com.dalrolin.checkme.utils.time.getDisplayText
import com.dalrolin.checkme.utils.time.toDateTimeSoy
import com.dalrolin.checkme.viewmodels.ShowGroupViewModel
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.Time
import com.dalrolin.common.utils.dateAndOrdinalInstanceInfoComparator
import com.dalrolin.common.utils.ProjectKey
import java.util.Calendar

fun DomainFactory.getShowGroupData(
    parameters: ShowGroupActivity.Parameters,
    searchCriteria: SearchCriteria,
): ShowGroupViewModel.Data {
    MyCrashlytics.log("DomainFactory.getShowGroupData")
    // Checked before any factory state is read.
    DomainThreadChecker.instance.requireDomainThread()

    val exactTimeStamp = ExactTimeStamp.Local.now

    val (groupName, groupTime) = when (parameters) {
        is ShowGroupActivity.Parameters.TimeBased -> {
            val timeStamp = parameters.timeStamp
            val date = timeStamp.date
            val dayOfWeek = date.dayOfWeek
            val hourMinute = timeStamp.hourMinute

            // The first custom time whose hour-minute for this weekday equals the stamp's wins.
            // For example, a 9:00 stamp on a Monday matches a custom time set to 9:00 on Mondays,
            // so the caption shows that custom time and not a plain 9:00.
            val customTime = currentRemoteCustomTimes.firstOrNull { it.getHourMinute(dayOfWeek) == hourMinute }

            val time = customTime ?: Time.Normal(hourMinute)

            val groupTime = getDisplayText(DateTime(date, time))

            // For Time the time text is the title and there is no second caption. For Project the
            // project name is the title and the time becomes the caption.
            when (parameters) {
                is ShowGroupActivity.Parameters.Time -> Pair(groupTime, null)
                is ShowGroupActivity.Parameters.Project ->
                    Pair(getShowGroupDataName(parameters.projectKey), groupTime)
            }
        }
        is ShowGroupActivity.Parameters.InstanceProject -> {
            // The title is the project name and the caption is the parent instance's name, not a
            // time.
            Pair(
                getShowGroupDataName(parameters.projectKey),
                getInstance(parameters.parentInstanceKey).name,
            )
        }
    }

    return ShowGroupViewModel.Data(
        groupName,
        groupTime,
        getGroupListData(parameters, exactTimeStamp, searchCriteria),
    )
}

private fun DomainFactory.getShowGroupDataName(projectKey: ProjectKey.Shared) = projectsFactory.getSharedProjectForce(projectKey).name

private fun DomainFactory.getGroupListData(
    parameters: ShowGroupActivity.Parameters,
    exactTimeStamp: ExactTimeStamp.Local,
    searchCriteria: SearchCriteria,
): GroupListDataWrapper {
    // Started once and used both to pick the instances and to match their children.
    val searchContext = SearchContext.startSearch(searchCriteria, myUserFactory.user)

    val instanceVisibilities = when (parameters) {
        is ShowGroupActivity.Parameters.TimeBased -> {
            // the window of root instances ends one minute after the group's time stamp
            val endCalendar = getCalendar(parameters.timeStamp)
            // A 10:30 stamp gives an end of 10:31.
            endCalendar.add(Calendar.MINUTE, 1)
            val endExactTimeStamp = ExactTimeStamp.Local(endCalendar.toDateTimeSoy())

            var rootInstances = getRootInstances(
                parameters.timeStamp.toLocalExactTimeStamp().toOffset(),
                endExactTimeStamp.toOffset(),
                exactTimeStamp,
                dateAndOrdinalInstanceInfoComparator,
                searchContext
            )

            // Project parameters keep only root instances of that project. Time parameters keep
            // every project.
            when (parameters) {
                is ShowGroupActivity.Parameters.Time -> Unit
                is ShowGroupActivity.Parameters.Project -> rootInstances = rootInstances.filter { it.first.project.projectKey == parameters.projectKey }
            }

            // Only instances whose time stamp compares equal to the group's stamp remain, so the
            // one-minute window only bounds the query.
            rootInstances = rootInstances.filter { it.first.instanceDateTime.timeStamp.compareTo(parameters.timeStamp) == 0 }
            // When ungrouped items are hidden, only instances with groupByProject set are kept.
            if (!parameters.showUngrouped) rootInstances = rootInstances.filter { it.first.groupByProject }

            rootInstances
        }
        is ShowGroupActivity.Parameters.InstanceProject -> {
            searchContext.search {
                // The parent's children are used instead of a time window, filtered lazily as a
                // sequence.
                var children = getInstance(parameters.parentInstanceKey).childInstances.asSequence()

                children = children.filter { it.groupByProject }.filter { it.project.projectKey == parameters.projectKey }
                children = children.filter { it.isVisible(Instance.VisibilityOptions(hack24 = Instance.VisibilityOptions.Hack24.Show(exactTimeStamp))) }

                // Yields the same pairs of instance and match result as the time-based branch, so
                // the code below handles both branches alike.
                filterSearchCriteria(children, true)
            }
        }
    }

    // Each custom time is passed on with its name and its hour-minutes sorted by key.
    val customTimeDatas = currentRemoteCustomTimes.map { customTime ->
        CustomTimeData(
            customTime.name,
            customTime.hourMinutes.toSortedMap(),
        )
    }

    // Project info is shown only when the parameters carry no project key. Otherwise the project
    // already appears in the title.
    val projectInfoMode = when {
        parameters.projectKey == null -> ProjectInfoMode.Show
        else -> ProjectInfoMode.Hide
    }

    // Each child list is built under a search context derived from its parent's match result.
    // splitDone then separates done descriptors from pending ones.
    val (instanceDescriptors, doneInstanceDescriptors) = searchContext.search {
        instanceVisibilities.map { (instance, matchResult) ->
            val pair = getChildInstanceDatas(instance, exactTimeStamp, getChildrenSearchContext(matchResult))

            val instanceData = InstanceData.fromInstance(
                instance,
                this@getGroupListData,
                pair.first,
                pair.second,
                matchResult.matchesSearch,
            )

            InstanceDescriptor(instanceData, instance.groupByProject, instance)
        }.toList()
    }.splitDone()

    // Sets where dragged items land: the top level, a project at this stamp, or a project under
    // the parent instance.
    val dropParent = when (parameters) {
        is ShowGroupActivity.Parameters.Time -> DropParent.TopLevel(true)
        is ShowGroupActivity.Parameters.Project -> DropParent.Project(parameters.timeStamp, parameters.projectKey)
        is ShowGroupActivity.Parameters.InstanceProject -> {
            DropParent.InstanceProject(parameters.parentInstanceKey, parameters.projectKey)
        }
    }

    // Pending instances are ordered by ordinal with reordering turned off. Done instances get
    // their own single bridges with the same project info mode.
    return GroupListDataWrapper(
        customTimeDatas,
        null,
        emptyList(),
        null,
        newMixedInstanceDataCollection(
            instanceDescriptors,
            SingleBridge.CompareBy.ORDINAL,
            parameters.groupingMode,
            allowReordering = false,
            projectInfoMode,
        ),
        doneInstanceDescriptors.toDoneSingleBridges(false, projectInfoMode),
        null,
        null,
        dropParent,
        searchCriteria,
    )
}
