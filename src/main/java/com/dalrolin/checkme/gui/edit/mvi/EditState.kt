/*
 * Immutable state for an MVI edit screen, made of a dialog sub-state, a derived-data sub-state,
 * the focused field and two layout measurements. processViewAction sends each view action to every
 * part whose action type it matches, and returns the new state with an optional event.
 * getNextStateSingle lets the two sub-states race their own transitions. getViewStateObservable
 * turns the current state into a stream of item lists joined with the activity state.
 * SerializableState holds the same five values for Parcelable saving and rebuilds an EditState
 * once given an EditDataProvider.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState
import com.dalrolin.checkme.gui.edit.mvi.model.Item
import com.dalrolin.checkme.utils.mapNotNull

import com.dalrolin.common.utils.singleOrEmpty

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.merge

import kotlinx.parcelize.Parcelize

/**
 * A data class, so every update goes through copy and the old instance stays unchanged.
 */
data class EditState(
    private val dialogState: DialogState = DialogState.Gone,
    private val focus: EditViewModel.Focus = EditViewModel.Focus.NAME,
    private val derivedDataState: DerivedDataState = DerivedDataState.Uninitialized,
    private val noteBottom: Int = 0,
    private val bottomInset: Int = 0,
) {

    /**
     * Each sub-state converts itself, while the focus and the two ints are passed through
     * unchanged.
     */
    fun toSerializableState() = SerializableState(
        dialogState.toSerializableState(),
        focus,
        derivedDataState.toSerializableState(),
        noteBottom,
        bottomInset,
    )

    // whichever of the dialog and derived data transitions emits first determines the next state
    fun getNextStateSingle(editDataProvider: EditDataProvider) = listOf(
        dialogState.getNextStateSingle(editDataProvider)
            .map { copy(dialogState = it.first) to it.second }
            .toObservable(),
        derivedDataState.getNextStateSingle(editDataProvider)
            .map { copy(derivedDataState = it) to null }
            .toObservable(),
    ).merge().firstOrError()

    /**
     * Three query and grouping values come from the dialog state, and the internal parent state
     * comes from the derived data.
     */
    fun getInternalState() = EditInternalState(
        dialogState.groupByProject,
        dialogState.parentTaskQuery,
        dialogState.projectQuery,
        derivedDataState.parentScheduleState.internalParentState,
    )

    fun getViewStateObservable(editDataProvider: EditDataProvider): Observable<EditViewState> {
        // The full form is built only when the initial load is complete. Any other derived-data
        // state yields one fixed list holding only a Toolbar(false, false).
        val itemObservable: Observable<List<Item>> = when (derivedDataState) {
            is DerivedDataState.InitialLoadComplete -> {
                // If the parent schedule is not Loaded, this returns Observable.never, so
                // combineLatest below never emits for this state.
                val parentScheduleState = derivedDataState.parentScheduleState as? ParentScheduleState.Loaded
                    ?: return Observable.never()

                val editParameters = editDataProvider.editParameters
                val parentState = parentScheduleState.parentState
                val compatParentState = parentState.compatParentState

                // The item list is rebuilt each time the image observable emits, so a changed
                // image rebuilds the whole form.
                derivedDataState.imageState
                    .viewImageObservable
                    .mapNotNull { image ->
                        buildList<Item> {
                            // Adds nothing for Hidden, and adds a switch row carrying checked and
                            // enabled for Visible.
                            fun addSwitchItem(switchViewState: SwitchViewState, switchType: SwitchType) {
                                when (switchViewState) {
                                    SwitchViewState.Hidden -> {}
                                    is SwitchViewState.Visible -> add(
                                        Item.SwitchItem(switchType, switchViewState.checked, switchViewState.enabled)
                                    )
                                }
                            }

                            // The item order below is the order of rows on screen.
                            add(Item.Toolbar(editParameters.showSaveAndOpen, true))

                            // The name row is marked focused from focus.nameFocused, and its third
                            // flag is true when no field is focused.
                            add(
                                Item.Name(
                                    derivedDataState.nameNoteState.nameData,
                                    focus.nameFocused,
                                    !focus.fieldFocused,
                                )
                            )

                            add(Item.Task(compatParentState.task))

                            addSwitchItem(parentState.addToAllInstancesState.viewState, SwitchType.AddToAllInstances)
                            addSwitchItem(parentState.overrideProjectSwitchState, SwitchType.OverrideProject)

                            // The project row appears only when showProjectField is set.
                            if (compatParentState.showProjectField) add(Item.Project(compatParentState.project))

                            // The assign-to row is optional and is skipped when null.
                            parentScheduleState.assignToItem?.let { add(it) }

                            // The existing schedules are followed by the row for adding a new one.
                            addAll(parentScheduleState.getViewScheduleItems(editDataProvider))
                            add(Item.NewSchedule)

                            // The parent instances are followed by the add-to-reminder row.
                            addAll(parentScheduleState.getParentInstanceItems(editDataProvider))
                            add(Item.AddToReminder)

                            addSwitchItem(
                                parentScheduleState.joinAllInstancesState.viewState,
                                SwitchType.JoinAllInstances,
                            )

                            addSwitchItem(
                                parentScheduleState.preserveProjectsState.viewState,
                                SwitchType.PreserveProjects,
                            )

                            addSwitchItem(parentScheduleState.noteState.viewState, SwitchType.Note)

                            // The note row uses the same focus flags as the name row.
                            add(
                                Item.Note(
                                    derivedDataState.nameNoteState.noteData,
                                    focus.noteFocused,
                                    !focus.fieldFocused,
                                )
                            )

                            // The image row comes last and receives bottomInset.
                            add(Item.Image(image, bottomInset))
                        }
                    }
            }
            else -> Observable.just(listOf<Item>(Item.Toolbar(false, false)))
        }

        // The activity state comes from the dialog state even before the load completes.
        val activityStateObservable = dialogState.getActivityStateObservable(
            editDataProvider,
            derivedDataState.parentScheduleState.parentStateInfoForViewState,
        )

        // Nothing is emitted until both streams have emitted once, and after that any emission
        // from either stream produces a new EditViewState.
        return Observables.combineLatest(itemObservable, activityStateObservable).map { (items, activityState) ->
            EditViewState(items, activityState, focus, noteBottom)
        }
    }

    /**
     * Returns a pair of the new EditState and a Maybe that holds any event produced by the action.
     */
    fun processViewAction(editDataProvider: EditDataProvider, viewAction: EditViewAction) = run {
        // For dialog actions, the dialog state receives delegates taken from the current derived
        // data, so it can act on parent, schedule, note, image and save data.
        val (newDialogState, dialogEventSingle) = if (viewAction is EditViewAction.Dialog) {
            dialogState.processViewAction(
                editDataProvider,
                derivedDataState.parentScheduleState.parentStateDelegateForViewAction,
                derivedDataState.parentScheduleState.scheduleStateDelegateForViewAction,
                derivedDataState.parentScheduleState.parentInstanceStateDelegateForViewAction,
                derivedDataState.parentScheduleState.assignedToStateDelegateForViewAction,
                derivedDataState.nameNoteState.nameNoteStateDelegateForViewAction,
                derivedDataState.parentScheduleState.noteState.noteStateDelegateForViewAction,
                derivedDataState.imageState.dialogDelegate,
                derivedDataState.parentScheduleState.joinAllInstancesState,
                derivedDataState,
                derivedDataState.saveDelegateProvider,
                viewAction,
            )
        } else {
            // Actions that are not dialog actions leave the dialog state as it is and produce no
            // event.
            dialogState to null
        }

        // Each type check runs on its own, so an action of several types updates each matching
        // part. The delegates here come from the old dialog state, not from the new one computed
        // above.
        val (newDerivedDataState, derivedDataEvent) = if (viewAction is EditViewAction.DerivedData) {
            derivedDataState.processViewAction(
                editDataProvider,
                dialogState.dialogStateDelegate,
                dialogState.scheduleDelegate,
                viewAction,
                dialogState.imageDelegate,
            )
        } else {
            derivedDataState to null
        }

        val newFocus = if (viewAction is EditViewAction.Focus) {
            // Clicks that open something or change a switch clear the focus. Only NameFocused and
            // NoteFocused set it.
            when (val focusAction: EditViewAction.Focus = viewAction) {
                is EditViewAction.RootFocused,
                EditViewAction.NameIme,
                EditViewAction.ImageClicked,
                EditViewAction.NoteSwitchClicked,
                EditViewAction.AddToReminderClicked,
                EditViewAction.AssignToClicked,
                is EditViewAction.JoinSwitchClicked,
                EditViewAction.NewScheduleClicked,
                is EditViewAction.ParentInstanceClicked,
                EditViewAction.ProjectClicked,
                is EditViewAction.ScheduleClicked,
                EditViewAction.TaskClicked -> EditViewModel.Focus.NONE
                EditViewAction.NameFocused -> EditViewModel.Focus.NAME
                EditViewAction.NoteFocused -> EditViewModel.Focus.NOTE
            }
        } else {
            focus
        }

        // The note position changes only through its own action, and otherwise the previous value
        // is kept.
        val newNoteBottom = if (viewAction is EditViewAction.NotePositionChanged)
            viewAction.noteBottom
        else
            noteBottom

        // The bottom inset likewise changes only through BottomInsetChanged.
        val newBottomInset = if (viewAction is EditViewAction.BottomInsetChanged)
            viewAction.bottomInset
        else
            bottomInset

        // The dialog event Single and the derived-data event, wrapped in Single.just, are gathered
        // into a list of up to two entries before singleOrEmpty combines them.
        val eventSingle = listOfNotNull(
            dialogEventSingle,
            derivedDataEvent?.let { Single.just(it) },
        ).singleOrEmpty()

        // The positional arguments follow the constructor order: dialog, focus, derived data,
        // noteBottom, bottomInset. A null eventSingle becomes Maybe.empty.
        copy(newDialogState, newFocus, newDerivedDataState, newNoteBottom, newBottomInset) to
                (eventSingle?.toMaybe() ?: Maybe.empty())
    }

    /**
     * A Parcelable copy of EditState, kept so the state can be restored after the screen is
     * recreated.
     */
    @Parcelize
    class SerializableState(
        private val dialogState: DialogState.SerializableState,
        private val focus: EditViewModel.Focus,
        private val derivedDataState: DerivedDataState.SerializableState,
        private val noteBottom: Int,
        private val bottomInset: Int,
    ) : Parcelable {

        /**
         * Only the dialog state needs the EditDataProvider to rebuild itself, while the derived
         * data is rebuilt without it.
         */
        fun toState(editDataProvider: EditDataProvider) = EditState(
            dialogState.toState(editDataProvider),
            focus,
            derivedDataState.toState(),
            noteBottom,
            bottomInset,
        )
    }
}
