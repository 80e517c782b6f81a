/*
 * Presents the user's private project through its record, with key and name read from it; the name
 * is the owner's name, and setting ownerName writes the record.
 */
package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.firebase.records.project.PrivateOwnedProjectRecord
import com.dalrolin.common.utils.ProjectType

/**
 * The user's own project; it is named after its owner.
 */
class PrivateOwnedProject(
        private val privateOwnedProjectRecord: PrivateOwnedProjectRecord,
        rootTaskProvider: RootTaskProvider,
) : OwnedProject(privateOwnedProjectRecord, rootTaskProvider), Project<ProjectType.Private> {

    override val projectKey get() = privateOwnedProjectRecord.projectKey

    var ownerName by privateOwnedProjectRecord::ownerName

    override val name get() = ownerName
}
