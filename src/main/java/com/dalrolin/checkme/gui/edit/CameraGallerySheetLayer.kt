package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

@Composable
fun ColumnScope.CameraGallerySheetLayer(
    lastDialogState: MutableState<DialogState?>,
    bottomInset: Float,
    bottomSheetState: ModalBottomSheetState,
    showBottomSheetState: State<Boolean>,
    activity: EditActivity
) {
    // Reads the last dialog state, not the current one, so the content can stay composed while the
    // sheet animates away.
    val cameraGallerySheetDialogState = lastDialogState.value as? DialogState.CameraGallery

    if (cameraGallerySheetDialogState != null) {
        Box(
            Modifier.padding(bottom = bottomInset.dp),
            contentAlignment = Alignment.TopStart
        ) { activity.CameraGallerySheetContent(cameraGallerySheetDialogState) }

        // Keyed on the request flag, so the effect restarts whenever the flag flips and shows the
        // sheet again once it becomes true.
        LaunchedEffect(showBottomSheetState.value) { showBottomSheetWhenRequested(bottomSheetState, showBottomSheetState) }
    }
}
