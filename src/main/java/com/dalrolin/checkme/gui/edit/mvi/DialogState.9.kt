package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.CompatParentScheduleState
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.EditParentHint
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

sealed interface DialogState {
    class ParentStateInfoForViewState(
        val taskKey: TaskKey?,
        val projectKey: ProjectKey<*>?,
    )

    interface JoinDelegate {

        val showDialog: Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    data class ParentTask(
        override val groupByProject: Boolean,
        override val parentTaskQuery: String?,
        private val items: List<TaskPickerItem>?,
    ) : DialogState {

        constructor(
            editDataProvider: EditDataProvider,
            groupByProject: Boolean = false,
            parentTaskQuery: String? = null,
        ) : this(groupByProject, parentTaskQuery, editDataProvider.taskPickerItems)

        override val dialogStateDelegate = ParentState.DialogStateDelegate.Task

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            // items == null means the picker list is still loading, so the adapter gets an empty
            // list plus a loading flag instead of failing on null.
            return Observable.just(
                com.dalrolin.checkme.gui.edit.mvi.model.DialogState.ParentPicker(
                    parentStateInfoForViewState.taskKey != null,
                    true,
                    null,
                    ParentPickerFragment.AdapterData(
                        items.orEmpty(),
                        items == null,
                        ParentPickerFragment.AdapterData.GroupByProject.Visible(groupByProject),
                    ),
                    parentStateInfoForViewState.taskKey?.let(::InitialScrollMatcher),
                )
            )
        }

        override fun getNextStateSingle(
            editDataProvider: EditDataProvider,
        ): Single<Pair<DialogState, EditViewEvent?>> = editDataProvider.taskPickerItemsObservable
            // the current value is already known, so wait for the next emission
            .let { if (editDataProvider.taskPickerItems != null) it.skip(1) else it }
            .firstOrError()
            .map { copy(items = it) to null }

        /**
         * Only the grouping flag and the query are kept; items are not, so toState must rebuild
         * them from the provider after restore.
         */
        override fun toSerializableState(): SerializableState =
            SerializableState(groupByProject, parentTaskQuery)

        override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
            viewAction: EditViewAction.ParentPicker,
        ) = when (viewAction) {
            EditViewAction.TaskClicked -> noOp()
            // Project picks never reach the task-parent dialog, so receiving one here is treated
            // as a broken state rather than ignored.
            EditViewAction.ProjectClicked -> throw IllegalStateException()
            is EditViewAction.ParentPickerViewAction -> when (val viewAction1 = viewAction.viewAction) {
                ParentPickerFragment.ViewAction.Cancel -> Gone to null
                ParentPickerFragment.ViewAction.Delete -> Gone to null
                is ParentPickerFragment.ViewAction.New -> {
                    val currentParentSourceSet =
                        parentStateDelegateForDialogStateViewAction.currentParentSourceSet

                    val hint = when (currentParentSourceSet) {
                        is EditViewModel.CurrentParentSource.Set.HasTask -> {
                            // Override carries a project key that the cast requires to be
                            // ProjectKey.Shared; any other key type throws ClassCastException
                            // here.
                            val instanceProjectState = when (currentParentSourceSet) {
                                is EditViewModel.CurrentParentSource.Set.Inherit -> EditParentHint.Instance.ProjectState.Inherit
                                is EditViewModel.CurrentParentSource.Set.Override -> EditParentHint.Instance.ProjectState.Override(
                                    currentParentSourceSet.projectKey as ProjectKey.Shared,
                                )
                            }

                            // The instance hint applies only while the chosen parent is still the
                            // task of the initial parent instance; picking another task falls back
                            // to a plain task hint.
                            editDataProvider.mainData
                                .initialParentInstanceKey
                                ?.takeIf { it.taskKey == currentParentSourceSet.taskKey }
                                ?.let { EditParentHint.Instance(it, instanceProjectState) }
                                ?: EditParentHint.Task(currentParentSourceSet)
                        }

                        is EditViewModel.CurrentParentSource.Set.NoTask -> {
                            // With no task and no project the hint is null, so the new parent is
                            // created without a preset parent.
                            currentParentSourceSet.projectKey?.let(EditParentHint::Project)
                        }
                    }

                    val compatState = CompatParentScheduleState(
                        scheduleStateDelegateForViewAction.notChildSchedules,
                        assignedToStateDelegateForViewAction.assignedTo,
                    )

                    // The new parent takes the non-child schedules and assignees, while the child
                    // schedules are passed separately for the task being edited.
                    val parameters = EditParameters.CreateParent(
                        hint,
                        compatState,
                        parentInstanceStateDelegateForViewAction.childSchedules,
                        viewAction1.nameHint,
                        noteStateDelegateForViewAction.saveAsNote(),
                    )

                    // The dialog closes first and the event then opens the editor for creating the
                    // parent.
                    Gone to EditViewEvent.NewParentTask(parameters)
                }
                is ParentPickerFragment.ViewAction.Search -> copy(parentTaskQuery = viewAction1.query) to null
                ParentPickerFragment.ViewAction.ProgressShown -> noOp()
                // Toggling only flips the flag; the items stay as they are, so no reload is
                // needed.
                ParentPickerFragment.ViewAction.GroupByProjectClicked -> copy(groupByProject = !groupByProject) to null
                is ParentPickerFragment.ViewAction.Select -> Gone to null
            }
            is EditViewAction.SwitchClicked -> throw IllegalStateException()
        }

        /**
         * Matches picker entries by task key to find the row to scroll to at first display.
         */
        private data class InitialScrollMatcher(private val taskKey: TaskKey) :
            ParentPickerFragment.Delegate.InitialScrollMatcher {

            /**
             * Entries in this picker are always TaskPickerItem, so the cast would fail only if
             * another entry type were supplied.
             */
            override fun invoke(entryData: ParentPickerFragment.EntryData) =
                (entryData as TaskPickerItem).entryKey == taskKey
        }
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    sealed interface SerializableState : android.os.Parcelable {

        fun toState(provider: EditDataProvider): DialogState
    }

    interface ParentStateDelegateForDialogStateViewAction {

        fun showParentTaskPicker(): Boolean

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }
}
