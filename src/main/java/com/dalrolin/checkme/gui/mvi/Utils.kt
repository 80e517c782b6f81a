/*
 * Extensions that read a StateMachine's state stream. They either save it to a SavedStateHandle or
 * derive shared result streams from it.
 */
package com.dalrolin.checkme.gui.mvi

import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import com.dalrolin.checkme.utils.mapNotNull

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Maps each changed state off the main thread and drops null results. It writes to the handle on
 * the main thread, and only when the saved form differs from the last one.
 */
fun <State : Any> StateMachine<State, *, *>.serialize(
        savedStateHandle: SavedStateHandle,
        key: String,
        toSerializableState: (State) -> Parcelable,
) {
    stateObservable.observeOn(Schedulers.computation())
            .distinctUntilChanged()
            .mapNotNull(toSerializableState)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { savedStateHandle.set(key, it) }
            .addTo(compositeDisposable)
}

/**
 * switchMap drops the previous state's result stream. replay(1) is connected at once, so late
 * subscribers get the latest result, and the connection ends with the machine's disposable.
 */
fun <State : Any, Result : Any> StateMachine<State, *, *>.mapResultObservable(
        getResult: (State) -> Observable<Result>,
): Observable<Result> =
        stateObservable.observeOn(Schedulers.computation())
                .distinctUntilChanged()
                .switchMap(getResult)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
                .also { compositeDisposable += it.connect() }

/**
 * Wraps a plain per-state value as a one-item stream.
 */
fun <State : Any, Result : Any> StateMachine<State, *, *>.mapResult(getResult: (State) -> Result) =
        mapResultObservable { Observable.just(getResult(it)) }
