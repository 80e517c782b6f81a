package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.State

/**
 * Shows the bottom sheet if showing it is currently requested.
 */
@Suppress("RedundantModalityModifier")
final suspend inline fun showBottomSheetWhenRequested(
    bottomSheetState: ModalBottomSheetState,
    showBottomSheetState: State<Boolean>
) {
    // Does nothing when showing is not requested. Hiding is left to other code.
    if (showBottomSheetState.value)
        bottomSheetState.show()
}
