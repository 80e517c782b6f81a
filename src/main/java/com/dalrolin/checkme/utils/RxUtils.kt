/*
 * Bridges Play Services Tasks into RxJava and drops nulls from streams, since RxJava emits no null
 * values.
 */
package com.dalrolin.checkme.utils

import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.google.android.gms.tasks.Task
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * concatMapMaybe keeps the source order. A null from mapper becomes an empty Maybe, so that item
 * is skipped and the stream goes on.
 */
fun <T : Any, R : Any> Observable<T>.mapNotNull(mapper: (T) -> R?): Observable<R> =
    concatMapMaybe { mapper(it)?.let { Maybe.just(it) } ?: Maybe.empty() }

fun <T : Any> Observable<NullableWrapper<T>>.filterNotNull(): Observable<T> = mapNotNull { it.value }

/**
 * An empty wrapper completes the Maybe without a value instead of failing the Single.
 */
fun <T : Any> Single<NullableWrapper<T>>.filterNotNull(): Maybe<T> = flatMapMaybe { it.value?.let { Maybe.just(it) } ?: Maybe.empty() }

/**
 * Listeners are added on each subscription. A null success result is wrapped, not emitted, because
 * a Single cannot emit null.
 */
fun <T : Any> Task<T>.toSingle(): Single<NullableWrapper<T>> = Single.create { emitter ->
    addOnSuccessListener { emitter.onSuccess(NullableWrapper(it)) }
    addOnFailureListener(emitter::onError)
}

// A task's result, or empty when it succeeds with null.
fun <T : Any> Task<T>.toMaybe(): Maybe<T> = Maybe.create { emitter ->
    addOnSuccessListener { if (it != null) emitter.onSuccess(it) else emitter.onComplete() }
    addOnFailureListener(emitter::onError)
}

// Unlike Single.zip, an empty list gives an empty result.
@Suppress("UNCHECKED_CAST")
fun <T : Any> zipSingle(singles: List<Single<T>>): Single<List<T>> =
    if (singles.isEmpty()) Single.just(listOf()) else Single.zip(singles) { values -> values.map { it as T } }
