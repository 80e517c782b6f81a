/*
 * Pairs a Firebase snapshot's key with its decoded value, read either by class or by a
 * GenericTypeIndicator.
 */
package com.dalrolin.checkme.firebase.snapshot

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import com.dalrolin.common.firebase.json.Parsable
import kotlin.reflect.KClass

class Snapshot<T>(val key: String, val value: T?) {

    /**
     * False when the snapshot held no data, as getValue then returns null.
     */
    val exists get() = value != null

    companion object {
        /**
         * The root snapshot's null key makes key!! throw.
         */
        fun <T : Parsable> fromParsable(dataSnapshot: DataSnapshot, kClass: KClass<T>) =
                Snapshot(dataSnapshot.key!!, dataSnapshot.getValue(kClass.java))

        fun <T> fromTypeIndicator(
                dataSnapshot: DataSnapshot,
                genericTypeIndicator: GenericTypeIndicator<T>
        ) = Snapshot(dataSnapshot.key!!, dataSnapshot.getValue(genericTypeIndicator))
    }
}
