package com.dalrolin.common.firebase.records.users

import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.project.ProjectRecord
import com.dalrolin.common.utils.ProjectType

/**
 * A member of a shared project, under the project's users, keyed by the member's email.
 */
abstract class ProjectUserRecord(
    isNew: Boolean,
    private val remoteProjectRecord: ProjectRecord<ProjectType.Shared>,
    final override val createObject: UserJson,
) : RemoteRecord(isNew) {

    /**
     * This is computed once at construction from the stored email.
     */
    val id = UserData.getKey(createObject.email)

    /**
     * The project's getChildKey decides where users sit. For a shared project that is under
     * projectJson.
     */
    override val key get() = "${remoteProjectRecord.getChildKey()}/users/${id.key}"

    abstract val name: String

    abstract val photoUrl: String?
}
