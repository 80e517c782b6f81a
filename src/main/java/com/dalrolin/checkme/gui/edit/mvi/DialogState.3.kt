package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

//region state types

interface DialogState {

    //region abstractions

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface JoinDelegate {

        val showDialog: Boolean
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    //endregion abstractions

    //region data

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    //endregion data

    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    object ConfirmJoin : DialogState {

        override fun processConfirmJoinDialogViewAction(
            editDataProvider: EditDataProvider,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: ConfirmDialogFragment.ViewAction
        ) = when (viewAction) {
            is ConfirmDialogFragment.ViewAction.Positive -> Pair(
                Gone,
                save(editDataProvider, saveDelegateProvider, false),
            )
            // Cancelling only hides the dialog and returns no save result.
            ConfirmDialogFragment.ViewAction.Negative -> Pair(Gone, null)
        }

        override fun toSerializableState() = SerializableState

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.ConfirmJoin)

        object SerializableState : DialogState.SerializableState {

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel): ConfirmJoin.SerializableState {
                    // The int written by writeToParcel is read and discarded only to keep the
                    // parcel position in step; the singleton is returned regardless of its value.
                    parcel.readInt()

                    return ConfirmJoin.SerializableState
                }

                override fun newArray(size: Int) = arrayOfNulls<ConfirmJoin.SerializableState?>(size)
            }

            // Restoring a confirm-join dialog yields Gone rather than ConfirmJoin, so after
            // process recreation the pending confirmation is dropped instead of reshown.
            override fun toState(editDataProvider: EditDataProvider) = Gone

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // A fixed placeholder int is written because the object carries no state;
                // createFromParcel must read exactly one int back.
                dest.writeInt(1)
            }
        }
    }

    object CreatingFile : DialogState, SerializableState {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CreatingFile> {

            override fun createFromParcel(parcel: Parcel): CreatingFile {
                // Consumes the placeholder int written by writeToParcel so later reads from the
                // same parcel stay aligned.
                parcel.readInt()

                return CreatingFile
            }

            override fun newArray(size: Int) = arrayOfNulls<CreatingFile?>(size)
        }

        /**
         * Restores to itself, so an interrupted file creation is resumed after recreation.
         */
        override fun toState(editDataProvider: EditDataProvider) = this

        override fun toSerializableState() = this

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes one placeholder int, matched by the single readInt in createFromParcel.
            dest.writeInt(1)
        }

        /**
         * While the file is being created no dialog is shown.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)

        override fun getNextStateSingle(editDataProvider: EditDataProvider): Single<*> {
            // File creation runs on the io scheduler and the result is mapped to the next state on
            // the main thread, so state changes stay on the UI thread.
            return Single.fromCallable { createTmpFile("capturedImage") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { createdFile -> createdFileToState(createdFile) }
        }
    }
}
