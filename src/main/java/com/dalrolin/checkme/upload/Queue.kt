/*
 * Keeps a persisted list of pending image uploads. init loads the saved list, or an empty one,
 * into entries and then emits on ready; entries is lateinit, so it must not be read before ready
 * fires. Each add or remove rewrites the whole list to storage.
 */
package com.dalrolin.checkme.upload

import android.annotation.SuppressLint
import android.net.Uri

import com.jakewharton.rxrelay3.BehaviorRelay
import com.dalrolin.checkme.firebase.cacheRxPaper
import com.dalrolin.common.utils.TaskKey
import com.pacoworks.rxpaper2.readNoErrors

import io.reactivex.rxjava3.core.Single

object Queue {

    private const val KEY = "imageUploadQueue3"

    private val book = cacheRxPaper(KEY)

    val ready = BehaviorRelay.create<Unit>()

    lateinit var entries: MutableList<Entry>
        private set

    @SuppressLint("CheckResult")
    fun init() {
        // init may run only once, and a second call fails this check.
        check(!ready.hasValue())

        book.readNoErrors<MutableList<Entry>>(KEY)
                .switchIfEmpty(Single.just(mutableListOf()))
                .subscribe {
                    check(!ready.hasValue())

                    entries = it
                    ready.accept(Unit)
                }
    }

    fun write() {
        book.write(KEY, entries)
                .subscribe()
    }

    fun addEntry(taskKey: TaskKey, uuid: String, path: String?, uri: Uri) = Entry(taskKey, uuid, path, uri.toString(), null).also {
        entries.add(it)

        write()
    }

    fun removeEntry(entry: Entry) {
        entries.remove(entry)
        write()
    }

    /**
     * Returns null when no entry, or more than one entry, has this uuid.
     */
    fun getUri(uuid: String) = entries.singleOrNull { it.uuid == uuid }?.let { Uri.parse(it.fileUri) }

    data class Entry(
            val taskKey: TaskKey,
            val uuid: String,
            val path: String?,
            val fileUri: String,
            var sessionUri: String?,
    )
}
