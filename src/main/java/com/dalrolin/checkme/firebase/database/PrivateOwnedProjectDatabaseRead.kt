/*
 * Reads one private project as PrivateOwnedProjectJson by giving the inherited typed read its
 * class, label and database path.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DatabaseReference
import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.utils.ProjectKey
import kotlin.reflect.KClass

class PrivateOwnedProjectDatabaseRead(private val projectKey: ProjectKey.Private) :
    TypedDatabaseRead<PrivateOwnedProjectJson>() {

    override val kClass: KClass<PrivateOwnedProjectJson> = PrivateOwnedProjectJson::class

    override val description = "privateOwnedProject"

    override fun DatabaseReference.getQuery(): DatabaseReference {
        // Resolves against the reference it is called on, so key "abc" reads "privateProjects/abc"
        // below it.
        return child("privateProjects/${projectKey.key}")
    }
}
