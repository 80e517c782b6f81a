/*
 * Represents a shared project's user that is never new, takes name and photo from the JSON and
 * refuses deletion.
 */
package com.dalrolin.common.firebase.records.users

import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.records.project.ProjectRecord
import com.dalrolin.common.utils.ProjectType

class ForeignProjectUserRecord(
    remoteProjectRecord: ProjectRecord<ProjectType.Shared>,
    createObject: UserJson
) : ProjectUserRecord(false, remoteProjectRecord, createObject) {

    /**
     * Always throws, so this record cannot be removed from its project.
     */
    override fun deleteFromParent(): Nothing = throw UnsupportedOperationException()

    override val name get() = createObject.name

    override val photoUrl get() = createObject.photoUrl
}
