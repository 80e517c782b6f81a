package com.dalrolin.common.criteria

import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey

/**
 * What a list shows: an optional text search, and which instances are kept at all.
 */
data class SearchCriteria(val search: Search? = null, val instanceCriteria: InstanceCriteria = InstanceCriteria()) {

    /**
     * Builds InstanceCriteria from flat arguments; projectKey defaults to null, as it does there.
     */
    constructor(
        search: Search?,
        showAssignedToOthers: Boolean,
        showDone: Boolean,
        excludedInstanceKeys: Set<InstanceKey>,
        projectKey: ProjectKey<*>? = null,
    ) : this(search, InstanceCriteria(showAssignedToOthers, showDone, excludedInstanceKeys, projectKey))

    sealed interface Search {

        /**
         * Matches a task whose name or note contains the text, ignoring case; blank matches all.
         */
        data class Query(val query: String) : Search
    }

    /**
     * The defaults keep all instances: others' and done ones, with none excluded.
     */
    data class InstanceCriteria(
        val showAssignedToOthers: Boolean = true,
        val showDone: Boolean = true,
        val excludedInstanceKeys: Set<InstanceKey> = emptySet(),
        val projectKey: ProjectKey<*>? = null,
    )
}
