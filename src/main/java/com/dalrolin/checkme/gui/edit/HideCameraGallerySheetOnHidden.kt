package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.drop

/**
 * Skips the sheet's initial value and sends CameraGallerySheetHidden each time the sheet
 * becomes hidden afterwards.
 */
suspend fun hideCameraGallerySheetOnHidden(
    bottomSheetState: ModalBottomSheetState,
    activity: EditActivity
) = CameraGallerySheetValueGetter(bottomSheetState).let { sheetValueGetter ->

    snapshotFlow(sheetValueGetter).drop(1)
}.let(::HiddenValueFlow).collect(CameraGallerySheetHiddenCollector(activity))
