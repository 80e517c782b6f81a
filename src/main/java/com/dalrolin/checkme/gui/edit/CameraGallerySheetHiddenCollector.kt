package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetValue

import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

import kotlinx.coroutines.flow.FlowCollector

/**
 * Ignores the emitted value, since only Hidden arrives here, and sends one
 * CameraGallerySheetHidden action per emission.
 */
class CameraGallerySheetHiddenCollector(private val activity: EditActivity) :

    FlowCollector<ModalBottomSheetValue> {

    override suspend fun emit(value: ModalBottomSheetValue) = activity.viewActionRelay.accept(

        EditViewAction.CameraGallerySheetHidden
    )
}
