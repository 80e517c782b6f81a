package com.dalrolin.checkme.gui.edit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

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
                .map { it.dialogState }
                .distinctUntilChanged()
                .asFlow()
        }
        // DialogState.None is the value until the first emission, so no sheet shows before the
        // view model emits.
        val dialogState = dialogStateFlow.collectAsState(DialogState.None)

        // The relay gives pixels; Density(activity) turns them into dp for the sheets' bottom
        // inset.
        val bottomInsetFlow = remember {
            activity.bottomInsetRelay
                .distinctUntilChanged()
                .map { with(Density(activity)) { it.toDp() } }
                .asFlow()
        }
        // Starts at 0.dp until the relay emits, so sheets are laid out with no inset at first.
        val bottomInset by bottomInsetFlow.collectAsState(0.dp)

        // one sheet per dialog type; each is shown only while the dialog state is of its type
        FixedModalBottomSheetLayout(
            activity,
            dialogState,
            { it as? DialogState.TimePicker },
            bottomInset,
        ) { timePicker ->
            BottomSheetContent(
                timePicker.timePairPersist,
                timePicker.show24HourTime,
                { activity.bottomSheetDismissedSubject.onNext(Unit) },
            )
        }

        // This sheet is shown only while the dialog state is a DatePicker; dismissing it sends
        // Unit like the time sheet.
        FixedModalBottomSheetLayout(
            activity,
            dialogState,
            { it as? DialogState.DatePicker },
            bottomInset,
        ) { datePicker ->
            EditActivityDateDialog(
                callback = datePicker,
                onDismissRequest = { activity.bottomSheetDismissedSubject.onNext(Unit) },
            )
        }
    }
}
