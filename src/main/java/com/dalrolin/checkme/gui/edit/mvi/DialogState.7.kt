package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as DialogModelState
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import kotlinx.parcelize.Parcelize
import kotlin.Pair

internal sealed interface DialogState {

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface JoinDelegate {

        val showDialog: Boolean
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

    /**
     * Either key may be null, so consumers must handle a missing task and a missing project.
     */
    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    /**
     * Parcelable form of a dialog state, rebuilt into a live state with the edit data provider
     * after restore.
     */
    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    // Cancelling the copy-schedule bottom sheet reopens the schedule dialog in copy mode.
    @Parcelize
    data class LaunchingCopySchedule(private val scheduleDialogData: ScheduleDialogData) : DialogState, SerializableState {

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<DialogModelState> {
            // While launching, no dialog is shown, so a single None is emitted and the stream
            // completes.
            return Observable.just(DialogModelState.None)
        }

        override fun processScheduleViewAction(editDataProvider: EditDataProvider, viewAction: EditViewAction.ScheduleDialog): Pair<DialogState, EditParameters?> {
            return when (viewAction) {
                // Cancelling the bottom sheet moves to a Schedule dialog in copy mode built from
                // the held data, with no edit parameters produced.
                EditViewAction.ScheduleBottomSheetCancel -> Schedule(
                    Schedule.Mode.Copy(scheduleDialogData),
                    editDataProvider,
                ) to null
                is EditViewAction.ScheduleWrapper -> when (viewAction.viewAction) {
                    is ScheduleViewAction.DaysOfWeekChanged -> noOp()
                    else -> throw IllegalStateException()
                }
                else -> throw IllegalStateException()
            }
        }

        /**
         * This state serializes as itself through toSerializableState, so converting it back with
         * toState is never expected and always throws.
         */
        override fun toState(editDataProvider: EditDataProvider) = throw IllegalStateException()

        override fun toSerializableState() = this
    }
}
