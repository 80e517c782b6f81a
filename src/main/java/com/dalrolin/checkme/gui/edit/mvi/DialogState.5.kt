package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Dialog states of the edit screen. Each state maps itself to the view-model dialog state and,
 * through toSerializableState, to a Parcelable form that toState turns back into a live state.
 */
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

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    sealed interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    object Gallery : DialogState, SerializableState {

        /**
         * Built anew on each read. It has no image, and a gallery result leaves the image as null
         * while staying in Gallery.
         */
        override val imageDelegate
            get() = object : EditImageState.DialogDelegate {

                override val imageUri = null

                override fun processGalleryResult(uri: Uri) = imageUri to this@Gallery
            }

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<out com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            // The gallery is opened by the activity, not shown as a dialog, so the view gets None.
            return Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)
        }

        /**
         * Once the gallery returns a result the dialog state ends.
         */
        override fun processGalleryResult(uri: Uri) = Gone

        /**
         * Hiding the camera/gallery sheet does not end Gallery, since the gallery may still be
         * open.
         */
        override fun processCameraGallerySheetHidden() = this

        override fun toSerializableState() = this

        override fun toState(editDataProvider: EditDataProvider) = this

        override fun describeContents() = 0

        // no state to store; a fixed marker int is written and skipped on read
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Gallery> {

            // The marker int is read only to consume what writeToParcel wrote; the singleton
            // itself is returned, so a parcel never creates a second Gallery.
            override fun createFromParcel(parcel: Parcel) = Gallery.also { parcel.readInt() }

            override fun newArray(size: Int) = arrayOfNulls<Gallery>(size)
        }
    }

    object DiscardChanges : DialogState {

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<out com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            return Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.DiscardChanges)
        }

        /**
         * Both answers close the dialog; only Positive also emits a Finish event to leave the
         * screen.
         */
        override fun processDiscardChangesDialogViewAction(viewAction: ConfirmDialogFragment.ViewAction) = when (viewAction) {
            is ConfirmDialogFragment.ViewAction.Positive -> Gone to Single.just(EditViewEvent.Finish)
            ConfirmDialogFragment.ViewAction.Negative -> Gone to null
        }

        override fun toSerializableState(): SerializableState = SerializableState

        /**
         * DiscardChanges is not Parcelable itself, so this nested object stands in for it when
         * state is saved and restored.
         */
        object SerializableState : com.dalrolin.checkme.gui.edit.mvi.DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = DiscardChanges

            override fun describeContents() = 0

            // no state to store; a fixed marker int is written and skipped on read
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                // The marker int is consumed to match writeToParcel; the singleton comes back, and
                // toState then yields DiscardChanges.
                override fun createFromParcel(parcel: Parcel) = SerializableState.also { parcel.readInt() }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }
}
