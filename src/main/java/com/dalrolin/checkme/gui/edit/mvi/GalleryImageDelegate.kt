/*
 * Turns a gallery result's URI into selection data, or returns null when the URI is null.
 */
package com.dalrolin.checkme.gui.edit.mvi

class GalleryImageDelegate : EditImageState.DialogDelegate {

    override fun getImageStateForGalleryResult(galleryResult: EditViewAction.GalleryResult) =
        galleryResult.uri?.let {
            EditImageState.DialogDelegate.SelectionData(null, it)
        }
}
