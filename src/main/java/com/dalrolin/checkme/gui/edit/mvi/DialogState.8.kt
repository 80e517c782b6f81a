package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as Dialog

sealed interface DialogState {

    interface JoinDelegate {
        val showDialog: Boolean
    }

    interface NameNoteStateDelegateForViewAction {
        fun hasError(): Boolean
    }

    interface NoteStateDelegateForViewAction {
        fun saveAsNote(): Boolean
    }

    interface DerivedDataStateDelegate {
        val dataChanged: Boolean
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    interface AssignedToStateDelegateForViewAction {
        val assignedTo: Set<UserKey>
    }

    interface ScheduleStateDelegateForViewAction {
        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface ParentInstanceStateDelegateForViewAction {
        val childSchedules: List<ScheduleDataChild>
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    /**
     * A dialog state that can be saved in a Parcel and rebuilt later, given the data provider.
     */
    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    abstract class Modal : DialogState {

        /**
         * Final so no modal state can react to a toolbar save while it is open; the call leaves
         * the state unchanged.
         */
        final override fun processToolbarSave(
            editDataProvider: EditDataProvider,
            nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.ToolbarSave,
        ) = noOp()

        /**
         * Not final, unlike the other handlers here, so a modal subclass may still react to a
         * close attempt.
         */
        override fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate) = noOp()

        final override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
            viewAction: EditViewAction.ParentPicker,
        ) = noOp()

        final override fun processAddToReminderClicked() = this

        final override fun processScheduleClicked(
            editDataProvider: EditDataProvider,
            viewAction: EditViewAction.ScheduleClicked,
        ) = this
    }

    class ParentInstance(private val oldParentInstance: InstanceKey?) : DialogState, SerializableState {

        /**
         * The dialog is told whether a parent instance was already set, so it can offer removal
         * only in that case.
         */
        override fun getActivityStateObservable(editDataProvider: EditDataProvider, parentStateInfoForViewState: ParentStateInfoForViewState) =
            Observable.just(Dialog.ParentInstance(oldParentInstance != null))

        override fun processAddToReminderClicked() = this

        /**
         * Select, cancel and delete all close the dialog; any change to the parent is handled
         * through the delegate, not by this state.
         */
        override fun processParentInstancePickerSelect() = Gone

        override fun processParentInstancePickerCancel() = Gone

        override fun processParentInstancePickerDelete() = Gone

        override val dialogStateDelegate get() = ParentState.DialogStateDelegate.ParentInstance(oldParentInstance)

        /**
         * This state already holds only parcelable data, so it serves as its own serializable form
         * and restores to itself.
         */
        override fun toSerializableState() = this

        override fun toState(editDataProvider: EditDataProvider) = this

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The key is written as a nullable Parcelable, so a null old parent instance
            // round-trips as null through createFromParcel.
            dest.writeParcelable(oldParentInstance, flags)
        }

        companion object {

            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParentInstance> {

                // Reads the key with this class's loader; the order must match writeToParcel,
                // which writes only this one field.
                override fun createFromParcel(parcel: Parcel) =
                    ParentInstance(parcel.readParcelable(ParentInstance::class.java.classLoader))

                override fun newArray(size: Int) = arrayOfNulls<ParentInstance?>(size)
            }
        }
    }

    class ParentTask(
        override val groupByProject: Boolean,
        override val parentTaskQuery: String?,
        val items: List<TaskPickerItem>?,
    ) : DialogState {

        /**
         * Unlike ParentInstance, this state is not a SerializableState, so it cannot be parcelled
         * as it is.
         */
        override val dialogStateDelegate = ParentState.DialogStateDelegate.Task
    }
}
