/*
 * A shared project's record, always built as already stored. Its values live under projectJson
 * below the project's key. So committerKey and the child key point there, while key is the
 * project's own path. The ordinal delegate writes its changes under committerKey through addValue.
 * The users are parsed once into foreign user records, keyed by id.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.projects.JsonWrapper
import com.dalrolin.common.firebase.records.users.ForeignProjectUserRecord
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType
import firebase.records.ordinal.ProjectOrdinalDelegate

/**
 * A shared project the user belongs to, stored at records/<key>; its values are under projectJson.
 */
class SharedOwnedProjectRecord(
    override val projectKey: ProjectKey.Shared,
    override val createObject: JsonWrapper,
    databaseWrapper: DatabaseWrapper,
) : OwnedProjectRecord<ProjectType.Shared>(false, createObject.projectJson, projectKey, projectKey.key + "/projectJson"),
    SharedProjectRecord {

    private val projectJson = createObject.projectJson

    // the users are read only
    override val userRecords = SharedProjectRecord.parseUserJsons(projectJson.users) { ForeignProjectUserRecord(this, it) }

    /**
     * Each ordinal change is queued at committerKey plus the delegate's key.
     */
    override val ordinalDelegate =
        ProjectOrdinalDelegate(projectKey, projectJson, databaseWrapper) { key, value -> addValue("$committerKey/$key", value) }

    override val name get() = projectJson.name

    override val endTime get() = projectJson.endTime

    override val endTimeOffset get() = projectJson.endTimeOffset

    override fun getChildKey() = committerKey

    override fun deleteFromParent() = throw UnsupportedOperationException()
}
