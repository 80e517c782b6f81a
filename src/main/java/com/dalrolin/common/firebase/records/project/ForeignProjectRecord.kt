/*
 * Base for project records built from a ForeignProjectJson: each passes false as isNew to
 * ProjectRecord and uses the same JSON as its createObject.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.projects.ForeignProjectJson
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

abstract class ForeignProjectRecord<T : ProjectType>(
    projectJson: ForeignProjectJson,
    id: ProjectKey<T>,
    committerKey: String,
) : ProjectRecord<T>(false, projectJson, id, committerKey) {

    override val createObject = projectJson
    /**
     * Null when the JSON has no ordinal; otherwise parsed once at construction, so later JSON
     * changes are not seen here.
     */
    val ordinal = projectJson.ordinal?.let { Ordinal.fromJson(it) }

    /**
     * Any call throws UnsupportedOperationException.
     */
    override fun deleteFromParent() = unsupportedDeleteFromParent()

    protected fun unsupportedDeleteFromParent(): Nothing = throw UnsupportedOperationException()
}
