package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.mvi.IllegalViewActionException
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Single

/**
 * Base for each dialog state of the edit screen. Each handler throws by default, so a state only
 * accepts the view actions it overrides; any other action in that state ends in an exception.
 */
sealed interface DialogState {

    interface JoinDelegate {

        val showDialog: Boolean
    }

    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface ImageDelegate {

        fun showRemove(): Boolean
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    /**
     * Defaults for the query, grouping and delegate values; states override them while their
     * dialog is showing.
     */
    val dialogStateDelegate: ParentState.DialogStateDelegate get() = ParentState.DialogStateDelegate.Gone

    val groupByProject get() = false

    val parentTaskQuery: String? get() = null

    val projectQuery get() = ""

    /**
     * Schedule values that only a schedule dialog state can supply; reading them in any other
     * state throws.
     */
    val scheduleDelegate: ScheduleState.DialogStateDelegateForViewAction
        get() = object : ScheduleState.DialogStateDelegateForViewAction {

            override val schedulesForChange get() = throw IllegalStateException()
            override val oldScheduleForRemove get() = throw IllegalStateException()
        }

    val imageDelegate: EditImageState.DialogDelegate
        get() = object : EditImageState.DialogDelegate {}

    /**
     * By default a state emits no next state, so Single.never() keeps it in place until a view
     * action moves it on.
     */
    fun getNextStateSingle(editDataProvider: EditDataProvider): Single<*> = Single.never<Any>()

    /**
     * Sends one dialog view action to its handler. The result is always a pair of the next state
     * and an optional Single for the event. Handlers that give a bare state get null as the event,
     * and handlers that give a plain event get it wrapped through fix().
     */
    fun processViewAction(
        editDataProvider: EditDataProvider,
        parentStateDelegateForViewAction: ParentStateDelegateForDialogStateViewAction,
        scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
        parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
        assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
        nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
        noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
        imageDelegate: ImageDelegate,
        joinDelegate: JoinDelegate,
        derivedDataStateDelegate: DerivedDataStateDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: EditViewAction.Dialog,
    ) = when (viewAction) {
        is EditViewAction.ParentPicker -> processParentPickerViewAction(
            editDataProvider,
            parentStateDelegateForViewAction,
            scheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction,
            viewAction,
        ).fix()
        is EditViewAction.ToolbarSave -> processToolbarSave(
            editDataProvider,
            nameNoteStateDelegateForViewAction,
            scheduleStateDelegateForViewAction,
            joinDelegate,
            saveDelegateProvider,
            viewAction,
        )
        is EditViewAction.ConfirmJoinViewAction -> processConfirmJoinDialogViewAction(
            editDataProvider,
            saveDelegateProvider,
            viewAction.viewAction,
        )
        is EditViewAction.DiscardChangesViewAction -> processDiscardChangesDialogViewAction(viewAction.viewAction)
        is EditViewAction.PermissionsRequested -> processPermissionsRequested(
            editDataProvider,
            joinDelegate,
            saveDelegateProvider,
            viewAction,
        )
        // The hardware back key and the toolbar back arrow are treated as the same close attempt.
        EditViewAction.BackPressed,
        EditViewAction.ToolbarBackClicked,
        -> processCloseAttempt(derivedDataStateDelegate)
        EditViewAction.ImageClicked -> processImageClicked(imageDelegate) to null
        EditViewAction.CameraGallerySheetHidden -> processCameraGallerySheetHidden() to null
        is EditViewAction.CameraGalleryOptionSelected -> processCameraGalleryOptionSelected(viewAction.selection).fix()
        is EditViewAction.GalleryResult -> processGalleryResult(viewAction.uri) to null
        is EditViewAction.CameraResult -> processCameraResult() to null
        is EditViewAction.AddToReminderClicked -> processAddToReminderClicked() to null
        is EditViewAction.ParentInstancePickerSelect -> processParentInstancePickerSelect() to null
        is EditViewAction.ParentInstancePickerCancel -> processParentInstancePickerCancel() to null
        is EditViewAction.ParentInstancePickerDelete -> processParentInstancePickerDelete() to null
        is EditViewAction.ScheduleClicked -> processScheduleClicked(editDataProvider, viewAction) to null
        is EditViewAction.ParentInstanceClicked -> processParentInstanceClicked(viewAction) to null
        // NewScheduleClicked is a single object, so it is matched by equality and not by an is
        // check.
        EditViewAction.NewScheduleClicked -> processNewScheduleClicked(editDataProvider) to null
        is EditViewAction.ScheduleDialog -> processScheduleViewAction(editDataProvider, viewAction).let { (state, event) ->
            state to event?.let { Single.just(it) }
        }
    }

    /**
     * Unlike the other defaults, this throws IllegalViewActionException, which records both the
     * action and the state that rejected it.
     */
    fun processParentPickerViewAction(
        editDataProvider: EditDataProvider,
        parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
        scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
        parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
        assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
        noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
        viewAction: EditViewAction.ParentPicker,
    ): Pair<DialogState, EditViewEvent?> = throw IllegalViewActionException(viewAction, this)

    fun processToolbarSave(
        editDataProvider: EditDataProvider,
        nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
        scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: EditViewAction.ToolbarSave,
    ): Pair<*, *> = throw IllegalStateException()

    fun processConfirmJoinDialogViewAction(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: ConfirmDialogFragment.ViewAction,
    ): Pair<*, *> = throw IllegalStateException()

    fun processPermissionsRequested(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: EditViewAction.PermissionsRequested,
    ): Pair<*, *> = throw IllegalStateException()

    fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate): Pair<*, *> = throw IllegalStateException()

    fun processDiscardChangesDialogViewAction(viewAction: ConfirmDialogFragment.ViewAction): Pair<*, *> =
        throw IllegalStateException()

    /**
     * Checks for a join confirmation before saving. When the join dialog must be shown, the state
     * becomes ConfirmJoin and nothing is saved yet; otherwise the state becomes Gone and the save
     * Single is returned as the event.
     */
    fun continueSave(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        saveParameters: EditViewModel.SaveParameters,
    ): Pair<*, *> = saveParameters.andOpen.let { andOpen ->
        if (joinDelegate.showDialog) {
            // The join confirmation path never carries andOpen; reaching it with andOpen set fails
            // here.
            check(!andOpen)

            ConfirmJoin to null
        } else {
            Gone to save(editDataProvider, saveDelegateProvider, andOpen)
        }
    }

    /**
     * Starts the task creation immediately and returns a cached Single. The subscribe() inside
     * starts the work even if the caller never subscribes, and cache() lets later subscribers get
     * the same single result without creating the task a second time.
     */
    fun save(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        andOpen: Boolean,
    ): Single<*> {
        val saveDelegate = saveDelegateProvider.saveDelegate
        val finalName = saveDelegate.finalName
        val note = saveDelegate.note
        val editImageState = saveDelegate.editImageState

        // A blank final name must have been rejected before saving; an empty one here fails the
        // check.
        check(finalName.isNotEmpty())

        // Stops the edit data provider before creating the task.
        editDataProvider.stop()

        val createParameters = EditDelegate.CreateParameters(
            finalName,
            note,
            editImageState.toCreateParametersImageData(editDataProvider.editParameters is EditParameters.Copy),
        )

        // The result is mapped to Unit, so callers only learn that the save finished, not what it
        // produced.
        return EditDelegate.fromParameters(editDataProvider)
            .createTask(saveDelegate, createParameters, andOpen, editDataProvider)
            .map {}
            .cache()
            .apply { subscribe() }
    }

    fun processImageClicked(imageDelegate: ImageDelegate): DialogState = throw IllegalStateException()

    fun processCameraGallerySheetHidden(): DialogState = throw IllegalStateException()

    fun processCameraGalleryOptionSelected(selection: CameraGallerySelection): Pair<DialogState, EditViewEvent?> =
        throw IllegalStateException()

    fun processGalleryResult(uri: Uri?): DialogState = throw IllegalStateException()

    fun processCameraResult(): DialogState = throw IllegalStateException()

    fun processAddToReminderClicked(): DialogState = throw IllegalStateException()

    fun processParentInstancePickerSelect(): DialogState = throw IllegalStateException()

    fun processParentInstancePickerCancel(): DialogState = throw IllegalStateException()

    fun processParentInstancePickerDelete(): DialogState = throw IllegalStateException()

    fun processParentInstanceClicked(viewAction: EditViewAction.ParentInstanceClicked): DialogState =
        throw IllegalStateException()

    fun processScheduleClicked(
        editDataProvider: EditDataProvider,
        viewAction: EditViewAction.ScheduleClicked,
    ): DialogState = throw IllegalStateException()

    fun processNewScheduleClicked(editDataProvider: EditDataProvider): DialogState = throw IllegalStateException()

    /**
     * Keeps the current state and emits no event.
     */
    fun noOp() = this to null

    /**
     * By default a schedule dialog action is only accepted when it changes nothing: cancelling the
     * bottom sheet, or a change to the days of the week. Any other schedule action throws in a
     * state that does not override this.
     */
    fun processScheduleViewAction(
        editDataProvider: EditDataProvider,
        viewAction: EditViewAction.ScheduleDialog,
    ): Pair<DialogState, EditViewEvent?> {
        return when (viewAction) {
            EditViewAction.ScheduleBottomSheetCancel -> noOp()
            is EditViewAction.ScheduleWrapper -> {
                when (viewAction.viewAction) {
                    is ScheduleViewAction.DaysOfWeekChanged -> noOp()
                    else -> throw IllegalViewActionException(viewAction, this)
                }
            }
            else -> throw IllegalViewActionException(viewAction, this)
        }
    }

    // wraps the event, if there is one, in a Single
    private fun Pair<DialogState, EditViewEvent?>.fix() = Pair(first, second?.let { Single.just(it) })
}
