package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import io.reactivex.rxjava3.core.Observable

/**
 * One dialog state of the edit screen; it reacts to permission results, exposes what the screen
 * should show, and converts to a parcelable form for saving.
 */
internal sealed interface DialogState {

    interface NameNoteStateDelegateForViewAction {
        fun hasError(): Boolean
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface JoinDelegate {

        fun getShowDialog(): Boolean
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface DerivedDataStateDelegate {

        fun getDataChanged(): Boolean
    }

    class Permissions(private val saveParameters: EditViewModel.SaveParameters) : DialogState {

        override fun processPermissionsRequested(
            editDataProvider: EditDataProvider,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.PermissionsRequested,
        ) = continueSave(editDataProvider, joinDelegate, saveDelegateProvider, saveParameters)

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)

        /**
         * Keeps the pending save parameters so the save can resume after the state is restored.
         */
        override fun toSerializableState(): DialogState.SerializableState = SerializableState(saveParameters)

        private class SerializableState(private val saveParameters: EditViewModel.SaveParameters) : DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = Permissions(saveParameters)

            override fun describeContents() = 0

            // Writes only the SaveParameters fields; createFromParcel rebuilds them through
            // SaveParameters.CREATOR in the same order.
            override fun writeToParcel(dest: Parcel, flags: Int) = saveParameters.writeToParcel(dest, flags)

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads exactly what SaveParameters.writeToParcel wrote, with no wrapper or
                    // marker, so the two must stay in step and nothing may be written before or
                    // after the parameters.
                    override fun createFromParcel(parcel: Parcel) =
                            SerializableState(EditViewModel.SaveParameters.CREATOR.createFromParcel(parcel))

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    class PhotoParameters(val path: String, val uri: Uri) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(path)
            dest.writeParcelable(uri, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PhotoParameters> {

                // Read order must match writeToParcel: the path string first, then the Uri. Both
                // are asserted non-null, so a parcel written with a null path or Uri fails here.
                override fun createFromParcel(parcel: Parcel) = PhotoParameters(parcel.readString()!!, parcel.readParcelable(PhotoParameters::class.java.classLoader)!!)

                override fun newArray(size: Int) = arrayOfNulls<PhotoParameters>(size)
            }
        }
    }

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    /**
     * Parcelable form of a dialog state; toState turns it back into a live state once an
     * EditDataProvider is available.
     */
    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    class ParentTask : DialogState {

        class SerializableState(
                private val groupIntoProject: Boolean,
                private val query: String?,
        ) : DialogState.SerializableState {

            /**
             * Rebuilds a ParentTask from the saved flag and query, using the provider passed in at
             * restore time rather than one held in the parcel.
             */
            override fun toState(editDataProvider: EditDataProvider) = ParentTask(editDataProvider, groupIntoProject, query)

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Parcel has no boolean writer used here, so the flag is stored as 1 or 0 and read
                // back as any non-zero value meaning true.
                dest.writeInt(if (groupIntoProject) 1 else 0)
                dest.writeString(query)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // The Int is read before the query string, matching the write order; query may
                    // come back null.
                    override fun createFromParcel(parcel: Parcel) = SerializableState(parcel.readInt() != 0, parcel.readString())

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    fun processPermissionsRequested(
            editDataProvider: EditDataProvider,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.PermissionsRequested,
    ): Pair<SaveResult, DialogState>

    fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
    ): Observable<out com.dalrolin.checkme.gui.edit.mvi.model.DialogState>

    /**
     * A null result means the state is not kept across restoration.
     */
    fun toSerializableState(): DialogState.SerializableState?
}
