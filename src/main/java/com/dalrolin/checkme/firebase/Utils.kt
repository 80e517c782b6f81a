/*
 * Merges a cached value with a Firebase stream into one stream, and builds the cache book used to
 * store such values.
 */
package com.dalrolin.checkme.firebase

import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper.LoadState
import com.dalrolin.checkme.utils.mapNotNull
import com.pacoworks.rxpaper2.RxPaperBook
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables

// Emits the cached paper value or the first Firebase value, whichever arrives first, then the first Firebase value
// if it differs from the cached one, then all later Firebase values.
internal fun <T : Any, U : Any> mergePaperAndRx(
        paperMaybe: Maybe<T>,
        firebaseObservable: Observable<U>,
        converter: Converter<T, U>
): Observable<U> {
    // If the Maybe is empty, the paper side stays Initial, so a Firebase value is published
    // through FirebaseCameFirst.
    val paperObservable: Observable<LoadState<T>> = paperMaybe.toObservable()
            .map<LoadState<T>> { LoadState.Loaded(it) }
            .startWithItem(LoadState.Initial())

    // Only the first Firebase value drives the state machine; later values bypass it at the
    // return.
    val firebaseStateObservable: Observable<LoadState<U>> = firebaseObservable
            .map<LoadState<U>> { LoadState.Loaded(it) }
            .take(1)
            .startWithItem(LoadState.Initial())

    val pairObservable: Observable<Pair<LoadState<T>, LoadState<U>>> = Observables.combineLatest(
            paperObservable,
            firebaseStateObservable
    )

    // scan first emits its seed with a null emission; for example, paper then Firebase gives
    // SkippingFirst, SkippingFirst, PaperCameFirst, Terminal.
    val stateObservable = pairObservable.scan<PairState<T, U>>(PairState.SkippingFirst(converter)) { state, next ->
        state.processNextPair(next.first, next.second)
    }

    val paperResultObservable = stateObservable.mapNotNull { it.emission }

    // skip(1) subscribes to firebaseObservable a second time, apart from the take(1) subscription
    // above.
    return paperResultObservable.mergeWith(firebaseObservable.skip(1))
}

/**
 * Keeps the named book under the app's cache directory.
 */
fun cacheRxPaper(name: String) = RxPaperBook.withPath(MyApplication.context.cacheDir.toString(), name)
