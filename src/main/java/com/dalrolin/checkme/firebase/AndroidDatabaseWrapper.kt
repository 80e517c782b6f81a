package com.dalrolin.checkme.firebase

import com.dalrolin.common.firebase.DatabaseWrapper
import com.google.firebase.database.DatabaseReference

/**
 * The database on this device: record ids are push ids at their parent path, and rootReference
 * is where reads start and records' values are written.
 */
class AndroidDatabaseWrapper(val rootReference: DatabaseReference) : DatabaseWrapper() {

    /**
     * push() makes a fresh key locally without writing anything, so the id is unique before the
     * record is saved.
     */
    override fun getNewId(path: String) = rootReference.child(path).push().key!!

    /**
     * Whether a source has produced a value yet; Initial stands in until it has.
     */
    sealed class LoadState<T : Any> {

        class Initial<T : Any> : LoadState<T>()

        /**
         * Holds the first value a source produced.
         */
        class Loaded<T : Any>(val value: T) : LoadState<T>()
    }
}
