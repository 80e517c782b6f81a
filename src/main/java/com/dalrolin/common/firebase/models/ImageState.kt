package com.dalrolin.common.firebase.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A task's image: Local while this device still holds the file it uploads, Uploading while another
 * device does, Remote once stored (downloadUrl is known or still to be looked up).
 */
sealed class ImageState : Parcelable {

    /**
     * Parcelable, so a state can be passed in intents and bundles.
     */
    @Parcelize
    data class Local(val uuid: String) : ImageState()

    @Parcelize
    data class Remote(val uuid: String, val downloadUrl: String? = null) : ImageState()

    @Parcelize
    object Uploading : ImageState()
}
