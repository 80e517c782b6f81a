/*
 * Callers get a Normal context from startSearch, or use NoSearch, and run code inside search so
 * that filterSearch is in scope. Each level filters tasks or instances and tags each with a
 * MatchResult. getChildrenSearchContext then gives the context for that node's children. Once a
 * node matches the query, its children get a context with the query dropped, so other criteria
 * alone decide whether they show. NoSearch passes everything through.
 */
package com.dalrolin.common.firebase.models.search

import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.models.users.ProjectUser
import com.dalrolin.common.utils.UserKey

/**
 * Applies search criteria down a tree: a node shows if it matches the query or something below it
 * does; below a match, everything shows.
 */
sealed class SearchContext {

    companion object {

        /**
         * Always starts with a Normal context keyed by the user's id.
         */
        fun startSearch(searchCriteria: SearchCriteria, myUser: ProjectUser): SearchContext = Normal(searchCriteria, myUser.id)
    }

    abstract val searchCriteria: SearchCriteria

    /**
     * Runs action with this context as receiver, which makes the member extension filterSearch
     * callable.
     */
    fun <T> search(action: SearchContext.() -> T) = action()

    abstract fun Sequence<Task>.filterSearch(): Sequence<Pair<Task, MatchResult>>

    /**
     * isChild: the instances sit under a parent, so who they are assigned to isn't checked.
     */
    abstract fun filterSearchCriteria(instances: Sequence<Instance>, isChild: Boolean): Sequence<Pair<Instance, MatchResult>>

    abstract fun getChildrenSearchContext(matchResult: MatchResult): SearchContext

    object NoSearch : SearchContext() {

        override val searchCriteria = SearchCriteria()

        override fun Sequence<Task>.filterSearch() = map { it to MatchResult.ALWAYS_VISIBLE }

        override fun filterSearchCriteria(instances: Sequence<Instance>, isChild: Boolean) = instances.map { it to MatchResult.ALWAYS_VISIBLE }

        override fun getChildrenSearchContext(matchResult: MatchResult) = this
    }

    class Normal(override val searchCriteria: SearchCriteria, private val myUserKey: UserKey) : SearchContext() {

        /**
         * A blank query, or a search that isn't a query, counts as no query.
         */
        private val query = (searchCriteria.search as? SearchCriteria.Search.Query)?.query?.takeIf { it.isNotBlank() }

        private fun Task.matchesQuery() = query.let {
            // Case-insensitive match on name or note; with no query every task matches.
            it == null || name.contains(it, true) || note?.contains(it, true) == true
        }

        private fun Task.getMatchResult(): MatchResult? = when {
            // A task that doesn't match is kept as CHILD_MATCHES only when some descendant
            // matches; the recursion covers the whole subtree, so a deep match keeps every
            // ancestor.
            !matchesQuery() -> if (childTasks.any { it.getMatchResult() != null }) MatchResult.CHILD_MATCHES else null
            query == null -> MatchResult.ALWAYS_VISIBLE
            else -> MatchResult.QUERY_MATCHES
        }

        private fun Instance.getMatchResult(): MatchResult? = when {
            // Same as for tasks, but it matches on the instance's task and recurses through
            // childInstances.
            !task.matchesQuery() -> if (childInstances.any { it.getMatchResult() != null }) MatchResult.CHILD_MATCHES else null
            query == null -> MatchResult.ALWAYS_VISIBLE
            else -> MatchResult.QUERY_MATCHES
        }

        override fun Sequence<Task>.filterSearch() = mapNotNull { task -> task.getMatchResult()?.let { task to it } }

        override fun filterSearchCriteria(instances: Sequence<Instance>, isChild: Boolean): Sequence<Pair<Instance, MatchResult>> {
            val instanceCriteria = searchCriteria.instanceCriteria

            // Done instances drop unless showDone, and excluded keys always drop. At top level,
            // instances assigned to others drop unless showAssignedToOthers; unassigned ones stay.
            return instances.filter { instanceCriteria.showDone || it.done == null }
                    .filter { it.instanceKey !in instanceCriteria.excludedInstanceKeys }
                    .filter { instance ->
                        isChild || instanceCriteria.showAssignedToOthers || instance.assignedTo.let { it.isEmpty() || myUserKey in it }
                    }
                    .mapNotNull { instance -> instance.getMatchResult()?.let { instance to it } }
        }

        override fun getChildrenSearchContext(matchResult: MatchResult) = when (matchResult) {
            // Example: query "milk" matches a parent, so its children get search null; their query
            // is then null, and each child gets ALWAYS_VISIBLE.
            MatchResult.QUERY_MATCHES -> Normal(searchCriteria.copy(search = null), myUserKey)
            else -> this
        }
    }

    /**
     * matchesSearch is true only for a direct query match.
     */
    enum class MatchResult(val matchesSearch: Boolean) {

        ALWAYS_VISIBLE(false),
        QUERY_MATCHES(true),
        CHILD_MATCHES(false),
    }
}
