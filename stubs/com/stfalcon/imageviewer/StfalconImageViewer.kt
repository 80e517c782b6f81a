package com.stfalcon.imageviewer

// Replacement of StfalconImageViewer (com.stfalcon.imageviewer), which no registry here serves: the
// members the app calls. It shows the first image full screen on black in a dialog that back
// dismisses, with the status bar hidden unless asked otherwise.

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.ImageView

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    private val dialog = Dialog(
        builder.context,
        if (builder.hiddenStatusBar) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Black_NoTitleBar,
    )

    init {
        // A plain ImageView: no zoom or swiping between images, unlike the library's viewer.
        val imageView = ImageView(builder.context).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        builder.imageLoader(imageView, builder.images.first())

        dialog.setContentView(imageView)
        dialog.setOnDismissListener { builder.dismissListener?.invoke() }
    }

    class Builder<T>(
        internal val context: Context,
        internal val images: List<T>,
        internal val imageLoader: (ImageView, T) -> Unit,
    ) {

        internal var dismissListener: (() -> Unit)? = null

        internal var hiddenStatusBar = true

        fun withDismissListener(dismissListener: () -> Unit) = apply { this.dismissListener = dismissListener }

        fun withHiddenStatusBar(value: Boolean) = apply { hiddenStatusBar = value }

        fun show() = StfalconImageViewer(this).also { it.dialog.show() }
    }
}
