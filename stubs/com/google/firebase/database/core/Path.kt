package com.google.firebase.database.core

// Part of the replacement of the Firebase Realtime Database client (see
// com/google/firebase/database/FirebaseDatabase.kt): a path of the local tree.

data class Path(val segments: List<String>) {

    val back get() = ChildKey(segments.last())

    fun child(pathString: String) = Path(segments + pathString.split('/').filter { it.isNotEmpty() })

    override fun toString() = segments.joinToString("/", "/")
}

class ChildKey(private val key: String) {

    fun asString() = key
}
