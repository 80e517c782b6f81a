package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt). The
// local tree never refuses a read, so onCancelled is never called.

interface ValueEventListener {

    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseError internal constructor(val message: String)
