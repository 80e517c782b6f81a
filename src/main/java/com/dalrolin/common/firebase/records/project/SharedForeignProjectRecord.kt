/*
 * Shared project record over a SharedForeignProjectJson. It builds one user record per JSON user,
 * and its ordinal delegate writes through addValue. Both the committer key and the child key
 * append "/projectJson" to the project key.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.projects.SharedForeignProjectJson
import com.dalrolin.common.firebase.records.users.ForeignProjectUserRecord
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType
import firebase.records.ordinal.ProjectOrdinalDelegate

class SharedForeignProjectRecord(
    override val projectKey: ProjectKey.Shared,
    private val projectJson: SharedForeignProjectJson,
    databaseWrapper: DatabaseWrapper,
) : ForeignProjectRecord<ProjectType.Shared>(projectJson, projectKey, projectKey.key + "/projectJson"), SharedProjectRecord {

    /**
     * Parsed once at construction; each ForeignProjectUserRecord is given this project record.
     */
    override val userRecords = SharedProjectRecord.parseUserJsons(projectJson.users) { ForeignProjectUserRecord(this, it) }

    override val ordinalDelegate =
        ProjectOrdinalDelegate(projectKey, projectJson, databaseWrapper) { key, value -> addValue("$committerKey/$key", value) }

    override val name get() = projectJson.name

    override val endTime get() = projectJson.endTime

    override val endTimeOffset get() = projectJson.endTimeOffset

    /**
     * Appends the user records after the base children, so anything walking children also reaches
     * each user record.
     */
    override val children get() = super.children.plus(userRecords.values)

    override fun getChildKey() = key + "/projectJson"
}
