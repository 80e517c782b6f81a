/*
 * Reads the shared project at records/<project key> and parses it as a JsonWrapper through the
 * typed snapshot path of TypedDatabaseRead.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DatabaseReference
import com.dalrolin.common.firebase.json.projects.JsonWrapper
import com.dalrolin.common.utils.ProjectKey

class SharedOwnedProjectDatabaseRead(private val projectKey: ProjectKey.Shared) :
    TypedDatabaseRead<JsonWrapper>() {

    override val kClass = JsonWrapper::class

    override val description = "sharedOwnedProject"

    override fun DatabaseReference.getQuery() = child("records/${projectKey.key}")
}
