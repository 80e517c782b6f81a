/*
 * Helpers for the tree screen. One exposes the progress stream of an adapter that arrives
 * asynchronously. The other opens a full-screen viewer for a single image. In portrait it turns
 * the status bar black while the viewer is open and restores primaryDarkColor on dismiss.
 */
package com.dalrolin.checkme.gui.tree

import android.app.Activity
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.toImageLoader
import com.dalrolin.checkme.utils.isLandscape
import com.dalrolin.common.firebase.models.ImageState
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import com.dalrolin.treeadapter.TreeViewAdapter

fun getProgressShownObservable(treeViewAdapterSingle: Single<TreeViewAdapter>): Observable<Boolean> {
    // Waits for the single adapter, then mirrors its progress stream; an error from the Single
    // reaches the subscriber instead.
    return treeViewAdapterSingle.flatMapObservable { it.getProgressShownObservable() }
}

fun showImageViewer(activity: Activity, imageState: ImageState, onImageShown: () -> Unit, onDismiss: () -> Unit) {
    fun setStatusColor(color: Int) {
        activity.window.statusBarColor = color
    }

    // Read once at open; the dismiss listener reuses this value.
    val isPortrait = !activity.resources.isLandscape()
    // The viewer gets a one-item list; the image is loaded into the viewer's view through its
    // image loader.
    StfalconImageViewer.Builder(activity, listOf(imageState)) { view, image -> image.toImageLoader().load(view) }
            .withDismissListener {
                // Called before the status bar color is restored.
                onDismiss()

                if (isPortrait)
                    setStatusColor(ContextCompat.getColor(activity, R.color.primaryDarkColor))
            }
            .apply { if (isPortrait) withHiddenStatusBar(false) }
            .show()

    // Applied after show(), so the bar is black while the viewer is up; in landscape the color is
    // left untouched.
    if (isPortrait) setStatusColor(Color.BLACK)

    onImageShown()
}
