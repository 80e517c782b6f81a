package com.dalrolin.checkme.gui.edit

import androidx.compose.runtime.State

import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

/**
 * Narrows the current dialog state to the camera/gallery case. Any other dialog yields null, so
 * callers treat a missing sheet and a different dialog alike.
 */
class CameraGallerySheetDialogSource(private val dialogState: State<DialogState>) : () -> DialogState.CameraGallery? {

    override fun invoke(): DialogState.CameraGallery? {
        val value = dialogState.value
        return if (value is DialogState.CameraGallery)
            value
        else
            null
    }
}
