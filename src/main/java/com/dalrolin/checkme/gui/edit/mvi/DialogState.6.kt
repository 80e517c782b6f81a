package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable

import com.dalrolin.checkme.Preferences
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import kotlinx.parcelize.Parcelize
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as ModelDialogState

/**
 * Each state decides the next dialog state and an optional one-shot view event for every view
 * action; a null event means nothing is sent to the view.
 */
sealed interface DialogState {

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    /**
     * A parcelable form of a state, rebuilt against the current data provider after process death.
     */
    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    data object Gone : DialogState {

        /**
         * With unsaved changes the close is held back by showing the discard dialog and no event
         * is emitted; otherwise the screen finishes at once.
         */
        override fun processCloseAttempt(
            derivedDataStateDelegate: DerivedDataStateDelegate,
        ): Pair<DialogState, Single<EditViewEvent>?> = if (derivedDataStateDelegate.dataChanged) {
            DiscardChanges to null
        } else {
            Gone to Single.just(EditViewEvent.Finish)
        }

        override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
            viewAction: EditViewAction.ParentPicker,
        ) = when (viewAction) {
            EditViewAction.TaskClicked -> ParentTask(editDataProvider) to null
            EditViewAction.ProjectClicked -> Project(editDataProvider, false) to null
            is EditViewAction.ParentPickerViewAction -> throw IllegalStateException(viewAction.toString())
            is EditViewAction.SwitchClicked -> when (viewAction.switchType) {
                is SwitchType.OverrideProject -> if (parentStateDelegateForDialogStateViewAction.showParentTaskPicker()) {
                    Project(editDataProvider, true) to null
                } else {
                    noOp()
                }
                is SwitchType.AddToAllInstances -> noOp()
            }
        }

        /**
         * A null parent instance key opens the picker with no instance preselected.
         */
        override fun processAddToReminderClicked() = ParentInstance(null)

        override fun processParentInstanceClicked(viewAction: EditViewAction.ParentInstanceClicked): DialogState =
                ParentInstance(viewAction.parentInstanceKey)

        override fun processScheduleClicked(editDataProvider: EditDataProvider, viewAction: EditViewAction.ScheduleClicked) = Schedule(
                Schedule.Mode.Edit(viewAction.schedule),
                editDataProvider,
        )

        override fun processNewScheduleClicked(editDataProvider: EditDataProvider) = Schedule(
                Schedule.Mode.New,
                editDataProvider,
        )

        override fun processImageClicked(imageDelegate: ImageDelegate): DialogState =
            CameraGallery(imageDelegate.showRemove())

        /**
         * With no dialog shown, the view state always reports no model dialog.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just<ModelDialogState>(ModelDialogState.None)

        /**
         * Validation comes first: a name or note error leaves the state unchanged and emits
         * nothing.
         */
        override fun processToolbarSave(
            editDataProvider: EditDataProvider,
            nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.ToolbarSave,
        ): Pair<DialogState, Single<EditViewEvent>?> = if (nameNoteStateDelegateForViewAction.hasError()) {
            noOp()
        } else {
            val saveParameters = EditViewModel.SaveParameters(
                when (viewAction) {
                    EditViewAction.ToolbarOpenClicked -> true
                    EditViewAction.ToolbarSaveClicked -> false
                }
            )

            // A permission request is raised only when notifications are enabled and at least one
            // schedule is not a child schedule; the save parameters are held in the Permissions
            // state so the save can resume after the request.
            if (Preferences.notificationLevel != Preferences.NotificationLevel.NONE && scheduleStateDelegateForViewAction.notChildSchedules.any()) {
                Permissions(saveParameters) to Single.just(EditViewEvent.RequestPermissions)
            } else {
                continueSave(editDataProvider, joinDelegate, saveDelegateProvider, saveParameters)
            }
        }

        /**
         * The sheet is already hidden here, so this state stays as it is.
         */
        override fun processCameraGallerySheetHidden() = this

        /**
         * Gone holds no data, so a single parcelable object is enough to restore it.
         */
        override fun toSerializableState() = SerializableState

        override fun toString() = "Gone"

        @Parcelize
        object SerializableState : DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = Gone
        }
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface JoinDelegate {

        val showDialog: Boolean
    }
}
