package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.projects.ProjectJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.RootTaskParentDelegate
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

/**
 * A project's record, at its key; its JSON's properties are written under committerKey.
 */
abstract class ProjectRecord<T : ProjectType>(
    isNew: Boolean,
    projectJson: ProjectJson,
    projectKey: ProjectKey<T>,
    val committerKey: String,
) : RemoteRecord(isNew) {

    /**
     * Subclasses override this, so it is not yet set while this class's initializers run.
     */
    abstract val projectKey: ProjectKey<T>

    /**
     * This reads the constructor argument and not the abstract property, which is still unset at
     * this point.
     */
    override val key = projectKey.key

    val startTime = projectJson.startTime

    // The project's top-level tasks, loaded with it.
    val rootTaskParentDelegate = RootTaskParentDelegate(projectJson::rootTaskIds, this, committerKey)

    /**
     * The path that children such as users are written under.
     */
    abstract fun getChildKey(): String
}
