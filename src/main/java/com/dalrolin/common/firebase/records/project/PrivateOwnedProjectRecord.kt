/*
 * The private project writes its properties straight under its own key, so key, committerKey and
 * the child key are all projectKey.key.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

/**
 * The user's own private project, stored at privateProjects/<key>.
 */
class PrivateOwnedProjectRecord(
    isNew: Boolean,
    override val projectKey: ProjectKey.Private,
    override val createObject: PrivateOwnedProjectJson,
) : OwnedProjectRecord<ProjectType.Private>(isNew, createObject, projectKey, projectKey.key), PrivateProjectRecord {

    override var ownerName by Committer(createObject::ownerName)

    override fun getChildKey() = key

    /**
     * It cannot leave a parent, so a save after delete() throws.
     */
    override fun deleteFromParent() = throw UnsupportedOperationException()
}
