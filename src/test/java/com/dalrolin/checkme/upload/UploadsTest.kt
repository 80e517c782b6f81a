/*
 * Follows one image from upload to download. addUpload queues a local file; Uploader maps the
 * Local state of its uuid to the file's URI, and Queue stores the entry in its RxPaper book. Once
 * the queue has emptied, the Local state maps to no URI. downloadImage for the Remote state of the
 * same uuid then enqueues a DownloadManager request named after the given name, which serves the
 * same bytes. waitFor drives the main looper while polling, because the queue and the download
 * advance asynchronously.
 */
package com.dalrolin.checkme.upload

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.dalrolin.checkme.gui.utils.downloadImage
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.utils.TaskKey
import com.pacoworks.rxpaper2.RxPaperBook
import com.pacoworks.rxpaper2.readNoErrors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 500 times and sleeps 10 ms between tries, about 5 s plus looper work, then fails
     * with "timed out". The condition is checked right after idling the main looper, so work
     * posted there has run.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun queuedUploadIsStoredThenItsImageDownloads() {
        // Writes a real 2x2 PNG, whose bytes are compared at the end with what the download
        // serves.
        val file = File(context.filesDir, "photo").apply {
            outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val uri = Uri.fromFile(file)

        Uploader.addUpload(TaskKey("task"), "uuid1", null, uri)

        // While the upload is still queued, the Local state resolves to the file's own URI.
        assertEquals(uri, Uploader.getUri(ImageState.Local("uuid1")))
        // the queue's own book: the app inits the queue once a process, on the first test's files
        val book = Queue::class.java.getDeclaredField("book").apply { isAccessible = true }.get(Queue) as RxPaperBook
        // stored must be non-null: the entry is persisted as soon as it is queued.
        val stored = book.readNoErrors<List<Queue.Entry>>("imageUploadQueue3").blockingGet()
        assertEquals(listOf("uuid1"), stored!!.map { it.uuid })

        // Once every entry is gone, the local mapping has been dropped as well.
        waitFor { Queue.entries.isEmpty() }
        assertEquals(null, Uploader.getUri(ImageState.Local("uuid1")))

        // The name given here becomes the request title with a .png suffix.
        context.downloadImage(ImageState.Remote("uuid1"), "Milk")

        val downloadManager = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The request is not necessarily enqueued by the time the call returns, so it is polled
        // for.
        waitFor { downloadManager.requestCount == 1 }
        val request = shadowOf(downloadManager.getRequest(0))
        assertEquals("Milk.png", request.title)
        // Reads whatever the request's URI serves and compares it byte for byte with the original
        // file.
        assertEquals(file.readBytes().toList(), request.uri.let { java.net.URL(it.toString()).readBytes() }.toList())
    }
}
