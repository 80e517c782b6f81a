/*
 * Presents a shared project record with its users; key and name are read from the record on each
 * access. The ordinal manager is built once on first use.
 */
package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.firebase.models.users.ProjectUser
import com.dalrolin.common.firebase.records.project.SharedOwnedProjectRecord
import com.dalrolin.common.time.TimeStamp

/**
 * A shared project the user belongs to, with its users.
 */
class SharedOwnedProject(
        override val sharedProjectRecord: SharedOwnedProjectRecord,
        rootTaskProvider: RootTaskProvider,
) : OwnedProject(sharedProjectRecord, rootTaskProvider), SharedProject {

    override val projectKey get() = sharedProjectRecord.projectKey

    override val name get() = sharedProjectRecord.name

    /**
     * This project keeps no split entries; the set stays empty.
     */
    override val splitEntries = setOf<TimeStamp>()

    override val projectOrdinalManager by lazy { SharedProject.getProjectOrdinalManager(this, sharedProjectRecord) }

    /**
     * Built anew on each read from the user records, so each call yields fresh objects holding the
     * record's current values.
     */
    val users: Collection<ProjectUser>
        get() = sharedProjectRecord.userRecords.values.map {
            object : ProjectUser {
                override val id = it.id
                override val name = it.name
                override val photoUrl = it.photoUrl
            }
        }
}
