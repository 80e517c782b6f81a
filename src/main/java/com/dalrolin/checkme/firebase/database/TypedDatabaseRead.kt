/*
 * Parses Firebase data into Snapshot<DATA> using the subclass's kClass, and routes query results
 * through cache with a converter between NullableWrapper and Snapshot.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.google.firebase.database.core.Path
import com.dalrolin.checkme.firebase.Converter
import com.dalrolin.checkme.firebase.snapshot.Snapshot
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.Parsable

import io.reactivex.rxjava3.core.Observable

import kotlin.reflect.KClass

abstract class TypedDatabaseRead<DATA> : DatabaseRead<DATA>() where DATA : Parsable, DATA : DeepCopy<DATA> {

    /**
     * Must be the class of DATA, because the unchecked cast below relies on it.
     */
    protected abstract val kClass: KClass<*>

    override fun firebaseToSnapshot(dataSnapshot: DataSnapshot): Snapshot<DATA> {
        @Suppress("UNCHECKED_CAST")
        return Snapshot.fromParsable(dataSnapshot, kClass as KClass<DATA>)
    }

    override fun Query.toSnapshot(): Observable<Snapshot<DATA>> = cache(this, SnapshotConverter(path))

    /**
     * Keys each snapshot by the last segment of the query path, so records/abc yields the key abc;
     * the third lambda wraps a deep copy instead of the same value.
     */
    private class SnapshotConverter<T : DeepCopy<T>>(path: Path) :
            Converter<NullableWrapper<T>, Snapshot<T>>({ Snapshot(path.back.asString(), it.value) }, {
                NullableWrapper(it.value)
            }, { NullableWrapper(it.value?.deepCopy()) })
}
