/*
 * Reads one query from the Firebase Realtime Database as a stream of parsed snapshots. Subclasses
 * supply the query, the parsing and the conversion. cache adds a value listener to the query and
 * writes each parsed value to a book under a key made from the query's path. It then hands the
 * cached read, the live stream and the converter to mergePaperAndRx.
 */
package com.dalrolin.checkme.firebase.database

import com.dalrolin.checkme.firebase.Converter
import com.dalrolin.checkme.firebase.cacheRxPaper
import com.dalrolin.checkme.firebase.mergePaperAndRx
import com.dalrolin.checkme.firebase.snapshot.Snapshot
import com.pacoworks.rxpaper2.readNoErrors
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.core.Observable

/**
 * One read of the database: its query, parsed into snapshots, each change emitted; the last value
 * is cached in Paper, so a cached value can come first.
 */
abstract class DatabaseRead<DATA : Any> {

    private val book by lazy { cacheRxPaper("firebase") }

    abstract val description: String

    protected abstract fun DatabaseReference.getQuery(): Query

    protected abstract fun firebaseToSnapshot(dataSnapshot: DataSnapshot): Snapshot<DATA>

    protected abstract fun Query.toSnapshot(): Observable<Snapshot<DATA>>

    open fun getPriority(taskPriorityMapper: TaskPriorityMapper) = Priority.DB

    fun getResult(rootReference: DatabaseReference) = rootReference.getQuery().toSnapshot()

    protected fun <T : Any> cache(query: Query, converter: Converter<T, Snapshot<DATA>>): Observable<Snapshot<DATA>> {
        // The cache key is the query's path with each slash turned into a dash, so a/b becomes
        // a-b.
        val key = query.path.toString().replace('/', '-')

        val firebaseObservable = Observable.create<Snapshot<DATA>> { emitter ->
            val listener = query.addValueEventListener(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) = emitter.onNext(firebaseToSnapshot(snapshot))

                // A cancelled listen ends the stream with the error's message.
                override fun onCancelled(error: DatabaseError) = emitter.onError(Exception(error.message))
            })

            // When the subscription ends, the listener is removed and the query stops being
            // watched.
            emitter.setCancellable { query.removeEventListener(listener) }
        }.doOnNext { book.write(key, converter.snapshotToPaper(it)).subscribe() }

        return mergePaperAndRx(book.readNoErrors(key), firebaseObservable, converter)
    }
}
