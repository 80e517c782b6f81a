/*
 * Reads a key lazily inside a Maybe, so the read runs on subscription, and a null result makes the
 * Maybe complete empty.
 */
package com.pacoworks.rxpaper2

import com.dalrolin.checkme.VersionCodeManager

import io.reactivex.rxjava3.core.Maybe

fun <R : Any> RxPaperBook.readNoErrors(key: String): Maybe<R> = Maybe.fromCallable {
    @Suppress("UNCHECKED_CAST")
    if (VersionCodeManager.upgraded) {
        try {
            book.read<R>(key)
        } catch (e: VerifyError) {
            null
        }
    } else {
        book.read<R>(key)
    }
}
