/*
 * Maps a stream of search toolbar parameters into search criteria types, producing one result per
 * emission.
 */
package com.dalrolin.checkme.gui.widgets

import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import io.reactivex.rxjava3.core.Observable

/**
 * Only the query and showAssignedToOthers come from each emission; showDone, excludedInstanceKeys
 * and projectKey are fixed when the mapping is built.
 */
fun Observable<SearchToolbar.SearchParams>.toSearchCriteria(
    showDone: Boolean,
    excludedInstanceKeys: Set<InstanceKey>,
    projectKey: ProjectKey<*>? = null,
): Observable<SearchCriteria> = map {
    SearchCriteria(
        SearchCriteria.Search.Query(it.query),
        it.showAssignedToOthers,
        showDone,
        excludedInstanceKeys,
        projectKey = projectKey,
    )
}

/**
 * Keeps only the query text from each emission.
 */
fun Observable<SearchToolbar.SearchParams>.toQuery(): Observable<SearchCriteria.Search.Query> =
    map { SearchCriteria.Search.Query(it.query) }
