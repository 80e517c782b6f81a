/*
 * Gathers the root-level instances of the chosen projects' tasks within an optional time window
 * and returns them as one sequence paired with search match results. getRootInstances first picks
 * the projects, then narrows their tasks by exclusions and the search. It builds one instance
 * sequence per task, plus one sequence of existing top-level instances flagged
 * hasExistingChildRecursive. These are combined with the comparator, deduplicated, matched against
 * the search and optionally filtered for visibility. InterruptionChecker is polled between stages,
 * and again per instance during the visibility filter.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.filterAndSort
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.interrupt.InterruptionChecker
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceInfo
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.combineInstanceSequences

class TopLevelInstanceFetcher(
        private val rootTaskProvider: OwnedProject.RootTaskProvider,
        private val getProjects: () -> Map<ProjectKey<*>, OwnedProject>
) {

    class Parameters(
        val startExactTimeStamp: ExactTimeStamp.Offset?,
        val endExactTimeStamp: ExactTimeStamp.Offset?,
        val instanceInfoComparator: Comparator<InstanceInfo>,
        val searchContext: SearchContext = SearchContext.NoSearch,
        val filterVisible: Boolean = true,
        val projectKey: ProjectKey<*>? = null,
        val excludedTaskKeys: Set<TaskKey> = emptySet(),
    )

    fun getRootInstances(parameters: Parameters, now: ExactTimeStamp.Local): Sequence<Pair<Instance, SearchContext.MatchResult>> {
        val startExactTimeStamp = parameters.startExactTimeStamp
        val endExactTimeStamp = parameters.endExactTimeStamp
        val instanceInfoComparator = parameters.instanceInfoComparator
        val searchContext = parameters.searchContext
        val filterVisible = parameters.filterVisible
        val projectKey = parameters.projectKey

        /**
         * When both bounds are given, start must be strictly earlier than end; equal bounds fail
         * the check.
         */
        check(startExactTimeStamp == null || endExactTimeStamp == null || startExactTimeStamp < endExactTimeStamp)

        InterruptionChecker.throwIfInterrupted()

        /**
         * A given projectKey that is absent from the map makes getValue throw rather than yield an
         * empty result.
         */
        val projects = getProjects().let { projects ->
            when (projectKey) {
                null -> projects.values
                else -> listOf(projects.getValue(projectKey))
            }
        }

        val projectKeys = projects.map { it.projectKey }.toSet()

        /**
         * Tasks shared by several projects are deduplicated before matching, and only the task is
         * kept from each match pair.
         */
        val tasks = searchContext.search {
            projects.flatMap { it.allDependenciesLoadedTasks }
                    .filter { it.taskKey !in parameters.excludedTaskKeys }
                    .distinct()
                    .asSequence()
                    .filterSearch()
                    .map { it.first }
                    .toList()
        }

        /**
         * If the search criteria name a project, only that project's tasks are used and their
         * instances are lifted to top level; otherwise only tasks that mayHaveRootInstances
         * contribute. Both branches drop instances flagged hasExistingChildRecursive, because
         * those come from topLevelInstances below.
         */
        val oldInstances = searchContext.searchCriteria.instanceCriteria.projectKey?.let { searchProjectKey ->
            tasks.filter { it.projectKey == searchProjectKey }
                    .map { rootTask ->
                        rootTask.getInstances(
                                startExactTimeStamp,
                                endExactTimeStamp,
                                instanceInfoComparator,
                                filterVisible = filterVisible,
                        )
                                .map { it.topLevelInstance }
                                .filter { !it.hasExistingChildRecursive }
                    }
        } ?: tasks.filter { it.mayHaveRootInstances() }
                .map { rootTask ->
                    rootTask.getInstances(
                            startExactTimeStamp,
                            endExactTimeStamp,
                            instanceInfoComparator,
                            true,
                            filterVisible,
                    ).filter { !it.hasExistingChildRecursive }
                }

        /**
         * dependenciesLoaded is checked both before and after lifting to the top-level instance,
         * since the top-level instance's task can differ from the original one.
         */
        val topLevelInstances = rootTaskProvider.allExistingInstances
                .filter { it.task.dependenciesLoaded }
                .map { it.topLevelInstance }
                .filter { it.task.dependenciesLoaded }
                .let {
                    when (projectKey) {
                        null -> it.filter { projectKeys.contains(it.projectKey) }
                        else -> it.filter { it.projectKey == projectKey }
                    }
                }
                .distinct()
                .filter { it.hasExistingChildRecursive }
                .filterAndSort(startExactTimeStamp, endExactTimeStamp)

        val allSequences = mutableListOf<Sequence<Instance>>().apply {
            addAll(oldInstances)
            add(topLevelInstances)
        }

        /**
         * distinct removes an instance that reached the combined stream from both halves before
         * search criteria are applied.
         */
        return combineInstanceSequences(allSequences, instanceInfoComparator).let { sequence ->
            InterruptionChecker.throwIfInterrupted()

            searchContext.search { filterSearchCriteria(sequence.distinct(), false) }
        }.also {
            InterruptionChecker.throwIfInterrupted()
        }.let {
            // Visibility is judged as if each instance were a root, with Hack24 showing relative
            // to now.
            if (filterVisible) {
                it.filter { (instance, _) ->
                    InterruptionChecker.throwIfInterrupted()

                    instance.isVisible(
                            Instance.VisibilityOptions(
                                    hack24 = Instance.VisibilityOptions.Hack24.Show(now),
                                    assumeRoot = true,
                            )
                    )
                }
            } else {
                it
            }
        }
    }
}
