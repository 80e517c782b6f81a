package com.dalrolin.checkme.gui.edit.dialogs

/**
 * The options of the image sheet; REMOVE is only offered when there is an image.
 */
enum class CameraGallerySelection {

    CAMERA,
    GALLERY,
    REMOVE,
}
