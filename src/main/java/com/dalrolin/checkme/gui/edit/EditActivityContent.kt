package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogContent
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

import kotlinx.coroutines.rx3.asFlow

internal class EditActivityContent(private val activity: EditActivity) {
    @Composable
    operator fun invoke() {
        activity.RegularContent()

        // remember keeps one flow across recompositions; without it each recomposition would build
        // a new flow and restart collection.
        val dialogStateFlow = remember {
            activity.editViewModel
                .viewStateObservable
                .map(DialogStateMapper)
                .distinctUntilChanged()
                .asFlow()
        }
        // DialogState.None is the value until the first emission, so no sheet shows before the
        // view model emits.
        val dialogState = dialogStateFlow.collectAsState(DialogState.None)

        // The relay gives pixels; BottomInsetMapper turns them into dp for the sheets' bottom
        // inset.
        val bottomInsetFlow = remember {
            activity.bottomInsetRelay
                .distinctUntilChanged()
                .map(BottomInsetMapper(activity))
                .asFlow()
        }
        // Starts at 0.dp until the relay emits, so sheets are laid out with no inset at first.
        val bottomInset by bottomInsetFlow.collectAsState(0.dp)

        // one sheet per dialog type; each is shown only while the dialog state is of its type
        FixedModalBottomSheetLayout(
            bottomInset,
            dialogState,
            { it as? DialogState.CameraGallery },
            { activity.viewActionRelay.accept(EditViewAction.CameraGallerySheetHidden) },
        ) { cameraGallery ->
            activity.CameraGallerySheetContent(cameraGallery)
        }

        // This sheet is shown only while the dialog state is a Schedule; dismissing it cancels
        // the schedule dialog.
        FixedModalBottomSheetLayout(
            bottomInset,
            dialogState,
            { it as? DialogState.Schedule },
            { activity.viewActionRelay.accept(EditViewAction.ScheduleBottomSheetCancel) },
        ) { schedule ->
            Box(Modifier.verticalScroll(rememberScrollState())) {
                ScheduleDialogContent(schedule.scheduleViewState, activity.viewActionRelay::accept)
            }
        }
    }
}
