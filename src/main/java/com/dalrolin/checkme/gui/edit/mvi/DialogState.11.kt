package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemViewState
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable

sealed interface DialogState {

    sealed interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    sealed interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    sealed interface ParentStateDelegateForDialogStateViewAction {

        fun showParentTaskPicker(): Boolean

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set
    }

    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    sealed interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    sealed interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    sealed interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    sealed interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    sealed interface ImageDelegate {

        fun showRemove(): Boolean
    }

    sealed interface JoinDelegate {

        val showDialog: Boolean
    }

    data class Project(
        override val projectQuery: String,
        private val forceDelete: Boolean,
        private val items: List<ProjectPickerItemData>?,
    ) : DialogState {

        /**
         * Starts from whatever project items the provider already holds. That may be null, which
         * marks the list as still loading.
         */
        constructor(editDataProvider: EditDataProvider, forceDelete: Boolean, projectQuery: String = "") : this(
            projectQuery,
            forceDelete,
            editDataProvider.projectPickerItems,
        )

        /**
         * Rebuilt on each access from forceDelete and the current items, so it always follows the
         * latest copy of this state.
         */
        override val dialogStateDelegate get() = ParentState.DialogStateDelegate.Project(forceDelete, items)

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(
            com.dalrolin.checkme.gui.edit.mvi.model.DialogState.ParentPicker(
                forceDelete || parentStateInfoForViewState.projectKey !=
                        null,
                false,
                R.string.noProject,
                items.orEmpty()
                    .map { it.toViewState() }
                    .let {
                        // A null items list means the data is still loading, so the adapter gets
                        // an empty list and the loading flag set. An empty but non-null list means
                        // loaded with no projects.
                        ParentPickerFragment.AdapterData(
                            it,
                            items == null,
                        )
                    },
                parentStateInfoForViewState.projectKey?.let(::InitialScrollMatcher),
            ),
        )

        /**
         * Waits for the first project list that was not already known. If items are loaded, the
         * cached emission is skipped so the next state holds fresh data. If they are not, the
         * first emission is used and fills the null items.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider) =
            editDataProvider.projectPickerItemsObservable
                // if items are already loaded, wait for the next emission
                .run { if (editDataProvider.projectPickerItems != null) skip(1) else this }
                .firstOrError()
                .map { copy(items = it) to null }

        /**
         * Only the query and forceDelete are saved. The items are reloaded from the
         * EditDataProvider when the state is restored through toState.
         */
        override fun toSerializableState() = SerializableState(query = projectQuery, forceDelete = forceDelete)

        override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
            viewAction: EditViewAction.ParentPicker,
        ) = when (viewAction) {
            // The project picker never offers a task choice, so a task click in this state is
            // treated as impossible and throws.
            EditViewAction.TaskClicked -> throw IllegalStateException()

            EditViewAction.ProjectClicked -> noOp()

            is EditViewAction.ParentPickerViewAction -> when (val pickerViewAction = viewAction.viewAction) {
                is ParentPickerFragment.ViewAction.Select -> {
                    // Selecting a project closes the dialog without a follow-up action. Delete and
                    // Cancel below close it the same way.
                    Gone to null
                }

                ParentPickerFragment.ViewAction.Delete -> {
                    Gone to null
                }

                is ParentPickerFragment.ViewAction.New -> throw UnsupportedOperationException()

                ParentPickerFragment.ViewAction.Cancel -> {
                    Gone to null
                }

                is ParentPickerFragment.ViewAction.Search -> {
                    // Only the query changes here. The loaded items are kept, and the new query is
                    // carried into the state that is restored later.
                    copy(projectQuery = pickerViewAction.query) to null
                }

                // The loading indicator needs no state change, because loading is driven by
                // getNextStateSingle.
                ParentPickerFragment.ViewAction.ProgressShown -> noOp()

                ParentPickerFragment.ViewAction.GroupByProjectClicked -> throw UnsupportedOperationException()
            }

            is EditViewAction.SwitchClicked -> when (viewAction.switchType) {
                is SwitchType.OverrideProject -> noOp()

                is SwitchType.AddToAllInstances -> throw IllegalStateException()
            }
        }

        /**
         * Scrolls the picker to the entry whose key equals the current project key. It is only
         * built when a project key is set. Entries are cast to ProjectPickerItemViewState, so this
         * matcher must only be used with project picker entries.
         */
        data class InitialScrollMatcher(private val projectKey: ProjectKey<*>) :
            ParentPickerFragment.Delegate.InitialScrollMatcher {

            override fun invoke(entryData: ParentPickerFragment.EntryData) = (entryData as ProjectPickerItemViewState).entryKey == projectKey
        }

        class SerializableState(val query: String, val forceDelete: Boolean) : DialogState.SerializableState {

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<SerializableState> = Creator()
            }

            override fun toState(editDataProvider: EditDataProvider) =
                Project(
                    editDataProvider = editDataProvider,
                    forceDelete = forceDelete,
                    projectQuery = query,
                )

            override fun describeContents() = 0

            /**
             * Field order must match createFromParcel: the query string first, then forceDelete as
             * an int (1 or 0).
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(query)
                dest.writeInt(if (forceDelete) 1 else 0)
            }

            class Creator : Parcelable.Creator<SerializableState> {

                /**
                 * The query is always written non-null, so the read string is expected to be
                 * present. forceDelete is read back as true for any non-zero int.
                 */
                override fun createFromParcel(parcel: Parcel) = SerializableState(
                    query = parcel.readString()!!,
                    forceDelete = parcel.readInt() != 0,
                )

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }
}
