/*
 * Holds the edit screen's render state, including the open dialog and a three-way image status.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import android.net.Uri

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

data class EditViewState(
    val items: List<Item>,
    val dialogState: DialogState,
    val focus: EditViewModel.Focus,
    val noteBottom: Int,
) {

    sealed interface Image {

        /**
         * Loading and Loaded both count as having an image, but only Loaded promises a non-null
         * uri.
         */
        sealed interface HasImage : Image {

            val uri: Uri?
        }

        object None : Image

        object Loading : HasImage {

            override val uri = null
        }

        data class Loaded(override val uri: Uri) : HasImage
    }
}
