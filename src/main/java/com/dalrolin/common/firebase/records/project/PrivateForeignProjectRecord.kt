/*
 * Private project record over a PrivateForeignProjectJson, with the private key's string passed as
 * the committer key; ownerName reads from the JSON on each access.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.projects.PrivateForeignProjectJson
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

class PrivateForeignProjectRecord(override val projectKey: ProjectKey.Private, private val projectJson: PrivateForeignProjectJson) :
    ForeignProjectRecord<ProjectType.Private>(projectJson, projectKey, projectKey.key), PrivateProjectRecord {

    override fun getChildKey() = key

    override val ownerName get() = projectJson.ownerName
}
