/*
 * Reads a value of a generic type, parsed through the subclass's GenericTypeIndicator. The cached
 * form wraps the possibly null value in NullableWrapper, and deepCopy copies it before reuse.
 */
package com.dalrolin.checkme.firebase.database

import com.dalrolin.checkme.firebase.Converter
import com.dalrolin.checkme.firebase.snapshot.Snapshot
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.Query

/**
 * A read whose value has a generic type, parsed through a GenericTypeIndicator.
 */
abstract class IndicatorDatabaseRead<T : Any> : DatabaseRead<T>() {

    protected abstract val genericTypeIndicator: GenericTypeIndicator<T>

    protected abstract fun deepCopy(value: T): T

    override fun firebaseToSnapshot(dataSnapshot: DataSnapshot) = Snapshot.fromTypeIndicator(dataSnapshot, genericTypeIndicator)

    /**
     * The snapshot's key is the last segment of the query path. A null value stays null through
     * all three conversions.
     */
    override fun Query.toSnapshot() = cache(this, Converter<NullableWrapper<T>, Snapshot<T>>(
            { Snapshot(path.back.asString(), it.value) },
            { NullableWrapper(it.value) },
            { NullableWrapper(it.value?.let(::deepCopy)) },
    ))
}
