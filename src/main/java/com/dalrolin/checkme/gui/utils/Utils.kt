/*
 * Extension helpers for measuring views, merging maps, downloading a remote image, and relaunching
 * the current activity in a new window or in split screen. downloadImage asks storage for an
 * image's metadata and its download URL in parallel. It picks a file extension from the content
 * type and then hands the URL to the system DownloadManager, which saves the file in public
 * Downloads.
 */
package com.dalrolin.checkme.gui.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.checkme.utils.toMaybe
import com.dalrolin.common.firebase.models.ImageState
import io.reactivex.rxjava3.kotlin.Maybes

/**
 * The width is exact and the height unbounded, so the result is the height the view needs at that
 * width. This replaces the view's current measured size.
 */
fun View.measureVisibleHeight(width: Int): Int {
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    return measuredHeight
}

/**
 * On duplicate keys the later map wins, because toMap keeps the last pair, e.g. [{a=1}, {a=2}]
 * gives {a=2}.
 */
fun <T : Any, U> List<Map<T, U>>.flatten(): Map<T, U> {
    val list: MutableList<Pair<T, U>> = mutableListOf()
    forEach { it.mapTo(list) { it.key to it.value } }
    return list.toMap()
}

fun Context.downloadImage(
    imageState: ImageState.Remote,
    taskName: String,
) {
    val downloadManager = ContextCompat.getSystemService(this, DownloadManager::class.java)!!

    val storageReference = Uploader.getReference(imageState.uuid)

    val metadataMaybe = storageReference.metadata.toMaybe()
    val downloadUrlMaybe = storageReference.downloadUrl.toMaybe()

    // The download is enqueued only when both lookups emit a value.
    Maybes.zip(metadataMaybe, downloadUrlMaybe).subscribe { (metadata, downloadUrl) ->
        val extension = when (metadata.contentType) {
            "image/jpeg" -> ".jpg"
            "image/png" -> ".png"
            else -> ""
        }

        // A content type other than JPEG or PNG gets no extension, so the file is named by
        // taskName alone.
        val fileName = "$taskName$extension"

        val request = DownloadManager.Request(downloadUrl)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        downloadManager.enqueue(request)
    }
}

/**
 * Index 1 of the location array holds the y coordinate, so this is the view's top edge in screen
 * pixels.
 */
val View.absoluteTop: Int
    get() {
        val location = IntArray(2)
        getLocationOnScreen(location)

        return location[1]
    }

private const val SPLITS_SCREEN_FLAGS =
    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT

private const val NEW_WINDOW_FLAGS =
    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT

/**
 * Copying the intent leaves the activity's own intent unchanged, and removing the split-screen
 * flags keeps a copied launch from going to the adjacent pane.
 */
fun Activity.openNewWindow() {
    val intent = Intent(intent)

    intent.removeFlags(SPLITS_SCREEN_FLAGS)
    intent.addFlags(NEW_WINDOW_FLAGS)

    startActivity(intent)
}

fun Activity.openSplitScreen() {
    val intent = Intent(intent)

    // The combined flags start a separate task in the adjacent split-screen area.
    intent.addFlags(SPLITS_SCREEN_FLAGS or NEW_WINDOW_FLAGS)

    startActivity(intent)
}
