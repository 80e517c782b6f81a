/*
 * Helpers that read a value an Rx source emits synchronously while subscribing, then dispose the
 * subscription at once.
 */
package com.dalrolin.treeadapter

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Gives the last synchronous emission, or null if nothing arrived during subscribe.
 */
fun <T : Any> Observable<T>.tryGetCurrentValue(): T? {
    var result: T? = null
    subscribe { result = it }.dispose()

    return result
}

/**
 * The !! throws NullPointerException when no value was emitted synchronously.
 */
fun <T : Any> Observable<T>.getCurrentValue() = tryGetCurrentValue()!!

fun <T : Any> Single<T>.tryGetCurrentValue(): T? {
    var result: T? = null
    subscribe { result = it }.dispose()
    return result
}

fun <T : Any> Single<T>.getCurrentValue() = tryGetCurrentValue()!!
