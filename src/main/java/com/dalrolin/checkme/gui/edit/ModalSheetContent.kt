package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogContent
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

@ExperimentalMaterialApi
@Composable
fun ModalSheetContent(
        lastDialogState: MutableState<DialogState?>,
        bottomInset: Dp,
        bottomSheetState: ModalBottomSheetState,
        showBottomSheet: State<Boolean>,
        activity: EditActivity,
) {
    // The last dialog state is read rather than the live one, so the content stays composed while
    // the sheet animates closed.
    lastDialogState.value.let {
        if (it is DialogState.Schedule) {
            // Outer padding keeps the scrolling content clear of the bottom system inset.
            Box(Modifier.padding(bottom = bottomInset)) {
                Box(Modifier.verticalScroll(rememberScrollState())) {
                    ScheduleDialogContent(it.scheduleViewState, activity.viewActionRelay::accept)
                }
            }

            // Keyed on the flag so show() runs again each time it changes; a false value does
            // nothing, and hiding is left to other code.
            LaunchedEffect(showBottomSheet.value) {
                if (showBottomSheet.value) bottomSheetState.show()
            }
        }
    }
}
