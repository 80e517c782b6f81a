package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt): a
// read of one path of the local tree. Children are kept in key order, so orderByKey reads the same.

import com.google.firebase.database.core.Path

open class Query internal constructor(internal val database: FirebaseDatabase, val path: Path) {

    fun orderByKey() = Query(database, path)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.addListener(path, it) }

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(path, listener)
}
