package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue

/**
 * Reads the sheet's current value so snapshotFlow can observe its changes as state reads.
 */
class CameraGallerySheetValueGetter(private val bottomSheetState: ModalBottomSheetState) : () -> ModalBottomSheetValue {

    override fun invoke() = bottomSheetState.currentValue
}
