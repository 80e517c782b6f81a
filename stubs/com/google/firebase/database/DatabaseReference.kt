package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt): a
// path of the local tree that can be written. A null value removes the path.

import com.google.firebase.database.core.Path

class DatabaseReference internal constructor(database: FirebaseDatabase, path: Path) : Query(database, path) {

    val key get() = path.segments.lastOrNull()

    fun child(pathString: String) = DatabaseReference(database, path.child(pathString))

    fun push() = child(database.newId())

    /**
     * Writes synchronously and returns no Task, unlike Firebase.
     */
    fun setValue(value: Any?) = database.update(mapOf(path to value))

    /**
     * Writes every value at its path below this one in one step; listeners fire once afterwards.
     */
    fun updateChildren(update: Map<String, Any?>) = database.update(update.mapKeys { path.child(it.key) })
}
