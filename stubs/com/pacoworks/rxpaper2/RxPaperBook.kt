package com.pacoworks.rxpaper2

// Replacement of RxPaper2's RxPaperBook, which no registry here serves: a Paper book (paperdb) at
// a path, with its writes as Completables.

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.rxjava3.core.Completable

class RxPaperBook private constructor(internal val book: Book) {

    companion object {

        fun withPath(path: String, name: String) = RxPaperBook(Paper.bookOn(path, name))
    }

    /**
     * Runs on the subscribing thread, unlike RxPaper2's io scheduler.
     */
    fun <T : Any> write(key: String, value: T): Completable = Completable.fromAction { book.write(key, value) }
}
