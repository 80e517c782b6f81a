package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import io.reactivex.rxjava3.core.Observable
import kotlinx.parcelize.Parcelize

sealed interface DialogState {

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    interface JoinDelegate {

        val showDialog: Boolean
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    class ParentStateInfoForViewState(val taskKey: TaskKey, val projectKey: ProjectKey<*>)

    @Parcelize
    class CameraGallery(private val showRemove: Boolean) : DialogState,
        SerializableState {
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState
        ): Observable<com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            return Observable.just(
                com.dalrolin.checkme.gui.edit.mvi.model.DialogState.CameraGallery(showRemove)
            )
        }

        override fun processCameraGalleryOptionSelected(selection: CameraGallerySelection): Pair<DialogState, EditViewEvent?> {
            return when (selection) {
                // Camera moves to CreatingFile with no view event, so any camera launch has to be
                // driven from that state rather than from here.
                CameraGallerySelection.CAMERA -> CreatingFile to null
                // Gallery is the only option that emits an event; the state moves to Gallery and
                // the view is told to open the picker.
                CameraGallerySelection.GALLERY -> Gallery to EditViewEvent.OpenGallery
                CameraGallerySelection.REMOVE -> {
                    // Remove is only a valid choice when the sheet was opened with showRemove set,
                    // so receiving it otherwise throws IllegalStateException instead of silently
                    // clearing the image.
                    check(showRemove)

                    Gone to null
                }
            }
        }

        /**
         * Hiding the sheet without a selection dismisses the dialog entirely.
         */
        override fun processCameraGallerySheetHidden() = Gone

        /**
         * Closing while this sheet is up dismisses it regardless of dataChanged, so no discard
         * confirmation is shown.
         */
        override fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate): Pair<DialogState, EditViewEvent?> {
            return Gone to null
        }

        override fun toSerializableState() = this

        /**
         * The state holds only showRemove, so it needs no data from editDataProvider to rebuild
         * after restoration.
         */
        override fun toState(editDataProvider: EditDataProvider) = this
    }

}
