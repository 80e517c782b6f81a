package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.snapshotFlow
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter

/**
 * Suspends until the calling coroutine is cancelled, so launch it from a scope tied to the sheet's
 * lifetime.
 */
suspend fun observeBottomSheetCancel(bottomSheetState: ModalBottomSheetState, activity: EditActivity) =
        snapshotFlow { bottomSheetState.currentValue }
                // skip the initial value, only later changes count
                .drop(1)
                .bottomSheetValueFlow()
                .collect {
                    // Every transition into Hidden after the first emission is treated as the user
                    // dismissing the sheet.
                    activity.viewActionRelay.accept(EditViewAction.ScheduleBottomSheetCancel)
                }

private fun Flow<ModalBottomSheetValue>.bottomSheetValueFlow() = filter {
    it == ModalBottomSheetValue.Hidden
}
