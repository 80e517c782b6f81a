package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue

/**
 * Exposes the sheet's current value as a snapshot read, for use with snapshotFlow.
 */
class ScheduleSheetValueGetter(private val bottomSheetState: ModalBottomSheetState) :

    () -> ModalBottomSheetValue {

    override fun invoke() = bottomSheetState.currentValue
}
