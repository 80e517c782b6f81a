/*
 * Base for owned project records, whose startTimeOffset and ordinal assignments are written back
 * into the OwnedProjectJson under the committer key.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.projects.OwnedProjectJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType
import kotlin.properties.Delegates

sealed class OwnedProjectRecord<T : ProjectType>(
    isNew: Boolean,
    json: OwnedProjectJson,
    key: ProjectKey<T>,
    committerKey: String,
) : ProjectRecord<T>(isNew, json, key, committerKey) {

    var startTimeOffset by RemoteRecord.Committer(json::startTimeOffset, committerKey)

    /**
     * Starts as the parsed JSON ordinal or null; every assignment stores the new value's string
     * form in json.ordinal, and assigning null throws IllegalStateException from checkNotNull.
     */
    var ordinal by Delegates.observable(json.ordinal?.let { Ordinal.fromJson(it) }) { _, _, newValue ->
        json::ordinal.setProperty(checkNotNull(newValue).toString(), committerKey)
    }
}
