package com.dalrolin.checkme

import android.content.Context
import com.bumptech.glide.Glide

/**
 * The app's entry to Glide, as Glide's generated GlideApp offers it.
 */
object GlideApp {

    /**
     * Each request follows the lifetime of the context passed in.
     */
    fun with(context: Context) = Glide.with(context)
}
