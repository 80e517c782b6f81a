/*
 * Turns an ImageState into an image source and loads it with Glide. The model getter gives a local
 * image's upload URI when Uploader still has one. Otherwise, and for remote images, it gives a
 * download URL from the companion's shared per-uuid cache. Uploading images yield a Maybe that
 * never emits. load subscribes to that Maybe and starts a Glide request into the view, with
 * optional circle cropping and a success callback. requestBuilder builds a bitmap request instead,
 * loading remote images from Uploader's reference rather than a URL.
 */
package com.dalrolin.checkme.domainmodel

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalrolin.checkme.GlideApp
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.checkme.utils.circle
import com.dalrolin.checkme.utils.filterNotNull
import com.dalrolin.checkme.utils.toSingle
import com.dalrolin.common.firebase.models.ImageState
import io.reactivex.rxjava3.core.Maybe

class ImageLoader(val imageState: ImageState) {

    companion object {

        // cached download URL lookups, keyed by image uuid
        private val urls: MutableMap<String, Maybe<Uri>> = mutableMapOf()

        /**
         * A known downloadUrl is parsed and returned without touching the cache, so only lookups
         * by uuid alone are shared.
         */
        fun getFirebaseUrl(uuid: String, downloadUrl: String?): Maybe<Uri> {
            if (downloadUrl != null) return Maybe.just(Uri.parse(downloadUrl))

            if (!urls.containsKey(uuid)) {
                val task = Uploader.getReference(uuid).downloadUrl

                // The lookup is stored before anyone subscribes, and cache() makes later
                // subscribers share one result, so each uuid starts at most one download URL
                // request. A null result or a failed lookup completes empty and stays cached that
                // way.
                urls[uuid] = task.toSingle()
                        .filterNotNull()
                        .onErrorComplete()
                        .cache()
            }

            // getValue cannot fail here because the branch above fills any missing key.
            return urls.getValue(uuid)
        }
    }

    val model: Maybe<Uri>
        get() = when (imageState) {
            is ImageState.Local -> {
                // When Uploader gives no URI for the local image, this falls back to the remote
                // lookup, passing null so the cached lookup is used.
                Uploader.getUri(imageState)?.let { Maybe.just(it) }
                        ?: getFirebaseUrl(imageState.uuid, null)
            }
            is ImageState.Remote -> getFirebaseUrl(imageState.uuid, imageState.downloadUrl)
            // With never() the subscriber in load is not called, so nothing is loaded into the
            // view.
            ImageState.Uploading -> Maybe.never()
        }

    fun load(imageView: ImageView, circle: Boolean = false, onSuccess: (() -> Unit)? = null) {
        // An empty result, such as a failed or null lookup, means this lambda never runs and the
        // view is left as it was.
        model.subscribe {
            Glide.with(imageView)
                    .load(it)
                    .circle(circle)
                    .let {
                        if (onSuccess != null) {
                            it.listener(object : RequestListener<Drawable> {

                                override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                ): Boolean {
                                    onSuccess()
                                    // Returning false lets Glide go on to set the drawable on the
                                    // target itself.
                                    return false
                                }

                                // Failures only get Glide's default handling, and onSuccess is not
                                // called.
                                override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                ) = false
                            })
                        } else {
                            it
                        }
                    }
                    .into(imageView)
        }
    }

    /**
     * Unlike model, a local image without a URI gives null here instead of falling back. A remote
     * image is loaded from its reference through GlideApp, so its downloadUrl is not used.
     */
    val requestBuilder
        get(): RequestBuilder<Bitmap>? = when (imageState) {
            is ImageState.Local -> Uploader.getUri(imageState)?.let {
                Glide.with(MyApplication.instance)
                        .asBitmap()
                        .load(it)
            }
            is ImageState.Remote -> GlideApp.with(MyApplication.instance)
                    .asBitmap()
                    .load(Uploader.getReference(imageState.uuid))
            is ImageState.Uploading -> null
        }
}

fun ImageState.toImageLoader() = ImageLoader(this)
