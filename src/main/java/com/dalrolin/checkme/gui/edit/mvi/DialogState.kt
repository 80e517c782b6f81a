/*
 * Drives the dialogs and sheets of the edit screen as an immutable state machine.
 * processViewAction sends each dialog view action to a per-state handler,
 * getActivityStateObservable says what the view should render, and getNextStateSingle lets a state
 * move on by itself once data arrives (a file, picker items, new main data). Gone is the resting
 * state from which the pickers, schedule dialog, image sheet and save flow start. Saving runs
 * Gone, then optionally Permissions and ConfirmJoin, then save(). The small delegate interfaces
 * give the handlers read access to the rest of the screen's state. Parcel forms are kept in step
 * by hand-written writeToParcel and CREATOR pairs.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.Preferences
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.CompatParentScheduleState
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.EditParentHint
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates.Delegate
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemViewState
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.checkme.gui.mvi.IllegalViewActionException
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as DialogFragmentState
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.parcelize.Parcelize

/**
 * One state of the edit screen's dialog flow. Each process call takes a view action and returns
 * the next DialogState, or a pair of the next state and an optional one-shot view event; a null
 * event means nothing is sent to the view.
 *
 * Each state maps itself to the view-model dialog state and, through toSerializableState, to a
 * Parcelable form that toState turns back into a live state. Each handler throws by default, so a
 * state only accepts the view actions it overrides; any other action in that state ends in an
 * exception.
 */
sealed interface DialogState {

    /**
     * Gives the assigned users; ParentTask reads them when it builds the CompatParentScheduleState
     * for a new parent task.
     */
    interface AssignedToStateDelegateForViewAction {

        val assignedTo: Set<UserKey>
    }

    /**
     * Gives the parent data the parent pickers need. ParentTask's New action reads
     * currentParentSourceSet to pick an EditParentHint. Gone checks showParentTaskPicker before
     * the override-project switch opens the project picker.
     */
    interface ParentStateDelegateForDialogStateViewAction {

        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set

        fun showParentTaskPicker(): Boolean
    }

    /**
     * When hasError returns true, Gone's toolbar save returns noOp(), so nothing is saved and no
     * event is sent.
     */
    fun interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    /**
     * The result is passed as the last argument of EditParameters.CreateParent when a new parent
     * task is requested.
     */
    fun interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    /**
     * Gone's toolbar save asks for permissions first when this list has any element and
     * notifications are not off. ParentTask also copies the list into CompatParentScheduleState.
     */
    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>
    }

    /**
     * Passed as is into EditParameters.CreateParent by ParentTask's New action.
     */
    interface ParentInstanceStateDelegateForViewAction {

        val childSchedules: List<ScheduleDataChild>
    }

    /**
     * Read by Gone on a close attempt: true leads to DiscardChanges, false finishes the screen at
     * once.
     */
    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }

    /**
     * Read by continueSave: true diverts to ConfirmJoin instead of saving.
     */
    interface JoinDelegate {

        val showDialog: Boolean
    }

    /**
     * Its result becomes CameraGallery's showRemove flag, which decides whether the REMOVE option
     * is valid.
     */
    fun interface ImageDelegate {

        fun showRemove(): Boolean
    }

    /**
     * States that must survive process death implement this. toState rebuilds the live DialogState
     * from the parceled form, using the provider for anything that is not parceled, so it is
     * rebuilt against the current data provider after process death.
     */
    interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    /**
     * Default for states without a parent picker; ParentInstance, ParentTask and Project override
     * it.
     */
    val dialogStateDelegate: ParentState.DialogStateDelegate get() = ParentState.DialogStateDelegate.Gone

    /**
     * Only ParentTask overrides this; every other state reports false.
     */
    val groupByProject get() = false

    /**
     * Only ParentTask holds a task search query; null means no query.
     */
    val parentTaskQuery: String? get() = null

    /**
     * Only Project holds a project query; other states report an empty string.
     */
    val projectQuery get() = ""

    /**
     * The getter builds a new object on each read. Both members throw unless the state is
     * Schedule, which overrides the whole delegate, so callers may read them only while a schedule
     * dialog is open.
     */
    val scheduleDelegate: ScheduleState.DialogStateDelegateForViewAction
        get() = object : ScheduleState.DialogStateDelegateForViewAction {

            override val schedulesForChange get() = throw IllegalStateException()
            override val oldScheduleForRemove get() = throw IllegalStateException()
        }

    /**
     * Camera and Gallery override this to turn their results into an image selection; every other
     * state uses the interface's own defaults.
     */
    val imageDelegate: EditImageState.DialogDelegate
        get() = object : EditImageState.DialogDelegate {}

    /**
     * Most states emit one fixed value through Observable.just. Schedule instead maps the nested
     * schedule state's live stream, so its dialog is rendered again on each change.
     */
    fun getActivityStateObservable(
        editDataProvider: EditDataProvider,
        parentStateInfoForViewState: ParentStateInfoForViewState,
    ): Observable<out DialogFragmentState>

    /**
     * The default never emits, so the state only changes on a view action. ParentTask, Project,
     * CreatingFile and Schedule override it to move on when data arrives.
     */
    fun getNextStateSingle(editDataProvider: EditDataProvider): Single<out Pair<DialogState, EditViewEvent?>> = Single.never()

    /**
     * Holds the temp file that CreatingFile made while the camera app is open. It is parcelized,
     * so the path and uri survive if the process dies before the result comes back.
     */
    @Parcelize
    class Camera(private val photoParameters: PhotoParameters) : DialogState, SerializableState {

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<DialogFragmentState> = Observable.just(DialogFragmentState.None)

        override val imageDelegate: EditImageState.DialogDelegate
            get() = object : EditImageState.DialogDelegate {
                // When tookPhoto is false this returns null, so a cancelled capture leaves the
                // image unchanged. Otherwise the selection uses the same path and uri given to the
                // camera.
                override fun getImageStateForCameraResult(cameraResult: EditViewAction.CameraResult) =
                    cameraResult.takeIf { it.tookPhoto }?.let { EditImageState.DialogDelegate.SelectionData(photoParameters.path, photoParameters.uri) }
            }

        // Any camera result, taken or cancelled, ends the flow; the photo itself is read through
        // imageDelegate.
        override fun processCameraResult() = Gone

        // The sheet may report hiding after the camera was chosen, so this keeps the state instead
        // of throwing.
        override fun processCameraGallerySheetHidden() = this

        override fun toSerializableState() = this

        override fun toState(editDataProvider: EditDataProvider) = this
    }

    /**
     * Keys of the currently chosen parent, passed in so a dialog can be built for it. Either key
     * may be null, so consumers must handle a missing task and a missing project.
     */
    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    /**
     * Sends one dialog view action to its handler. The result is always a pair of the next state
     * and an optional Single for the event. Handlers that give a bare state get null as the event,
     * and handlers that give a plain event get it wrapped through toSingleEvent().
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
        ).toSingleEvent()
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
        /**
         * Both back actions share one close path. What happens depends on the state: Gone may
         * finish or ask, Modal ignores it, and CameraGallery and Schedule just close.
         */
        EditViewAction.BackPressed,
        EditViewAction.ToolbarBackClicked,
        -> processCloseAttempt(derivedDataStateDelegate)
        /**
         * Handlers that return a bare DialogState are paired with a null event here, so the view
         * gets nothing for them.
         */
        EditViewAction.ImageClicked -> processImageClicked(imageDelegate) to null
        EditViewAction.CameraGallerySheetHidden -> processCameraGallerySheetHidden() to null
        is EditViewAction.CameraGalleryOptionSelected -> processCameraGalleryOptionSelected(viewAction.selection).toSingleEvent()
        is EditViewAction.GalleryResult -> processGalleryResult(viewAction.uri) to null
        is EditViewAction.CameraResult -> processCameraResult() to null
        is EditViewAction.AddToReminderClicked -> processAddToReminderClicked() to null
        is EditViewAction.ParentInstancePickerSelect -> processParentInstancePickerSelect() to null
        is EditViewAction.ParentInstancePickerCancel -> processParentInstancePickerCancel() to null
        is EditViewAction.ParentInstancePickerDelete -> processParentInstancePickerDelete() to null
        is EditViewAction.ScheduleClicked -> processScheduleClicked(editDataProvider, viewAction) to null
        is EditViewAction.ParentInstanceClicked -> processParentInstanceClicked(viewAction) to null
        /**
         * The starting schedule comes from mainData.defaultScheduleDialogData through
         * Schedule.Mode.New.
         */
        EditViewAction.NewScheduleClicked -> processNewScheduleClicked(editDataProvider) to null
        is EditViewAction.ScheduleDialog -> processScheduleViewAction(editDataProvider, viewAction).let { (state, event) ->
            state to event?.let { Single.just(it) }
        }
    }

    /**
     * Unlike the other defaults, this one throws IllegalViewActionException carrying both the
     * action and the state. Gone, ParentTask and Project override it, and Modal swallows it.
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

    /**
     * Only Gone acts on a save; Modal overrides it with noOp() so saves are ignored while a modal
     * dialog is open.
     */
    fun processToolbarSave(
        editDataProvider: EditDataProvider,
        nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
        scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: EditViewAction.ToolbarSave,
    ): Pair<DialogState, Single<EditViewEvent>?> = throw IllegalStateException()

    /**
     * Only ConfirmJoin overrides this, so a join answer in any other state throws.
     */
    fun processConfirmJoinDialogViewAction(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: ConfirmDialogFragment.ViewAction,
    ): Pair<DialogState, Single<EditViewEvent>?> = throw IllegalStateException()

    /**
     * Only Permissions overrides this; a permission result that arrives outside that state throws.
     */
    fun processPermissionsRequested(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: EditViewAction.PermissionsRequested,
    ): Pair<DialogState, Single<EditViewEvent>?> = throw IllegalStateException()

    /**
     * Overridden by Gone, CameraGallery, Modal and Schedule; other states throw on back.
     */
    fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate): Pair<DialogState, Single<EditViewEvent>?> = throw IllegalStateException()

    /**
     * Only DiscardChanges handles its own dialog's answer.
     */
    fun processDiscardChangesDialogViewAction(viewAction: ConfirmDialogFragment.ViewAction): Pair<DialogState, Single<EditViewEvent>?> =
        throw IllegalStateException()

    /**
     * Resumes a save that was paused, for example by a permission request or a join confirmation,
     * using the stored parameters.
     *
     * Checks for a join confirmation before saving. When the join dialog must be shown, the state
     * becomes ConfirmJoin and nothing is saved yet; otherwise the state becomes Gone and the save
     * Single is returned as the event.
     */
    fun continueSave(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        saveParameters: EditViewModel.SaveParameters,
    ): Pair<DialogState, Single<EditViewEvent>?> = saveParameters.andOpen.let { andOpen ->
        if (joinDelegate.showDialog) {
            // A save-and-open cannot go through the join dialog: ConfirmJoin always saves with
            // andOpen false, so an andOpen save that needs the dialog throws IllegalStateException
            // here.
            check(!andOpen)

            // No event is sent; the join dialog appears because ConfirmJoin's activity state is
            // ConfirmJoin.
            ConfirmJoin to null
        } else {
            // Saving now: the dialog flow closes and the caller gets the Single that later emits
            // the Close event.
            Gone to save(editDataProvider, saveDelegateProvider, andOpen)
        }
    }

    /**
     * The Single emits the Close event to send once the task is saved.
     *
     * Starts the task creation immediately and returns a cached Single. The subscribe() inside
     * starts the work even if the caller never subscribes, and cache() lets later subscribers get
     * the same single result without creating the task a second time.
     */
    fun save(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        andOpen: Boolean,
    ): Single<EditViewEvent> {
        // The save data is read once at the start, so later changes to the screen do not affect
        // this save.
        val saveDelegate = saveDelegateProvider.saveDelegate
        val finalName = saveDelegate.finalName
        val note = saveDelegate.noteText
        val editImageState = saveDelegate.editImageState

        // A blank name must have been caught earlier by hasError; an empty name here throws
        // IllegalStateException.
        check(finalName.isNotEmpty())

        // The provider is stopped synchronously, before the task is created and before anyone
        // subscribes to the returned Single.
        editDataProvider.stop()

        // The image data is built with a flag that is true only when the edit parameters are a
        // Copy.
        val createParameters = EditDelegate.CreateParameters(
            finalName,
            note,
            editImageState.toCreateParametersImageData(editDataProvider.editParameters is EditParameters.Copy),
        )

        // The result becomes the Close event, which hands it to the screen.
        return EditDelegate.fromParameters(editDataProvider)
            .createTask(saveDelegate, createParameters, andOpen, editDataProvider)
            .map<EditViewEvent>(CloseEventMapper)
            .cache()
            .apply { subscribe() }
    }

    /**
     * The handlers from here on throw a plain IllegalStateException that does not name the action,
     * unlike processParentPickerViewAction.
     */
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

    /**
     * Only Gone overrides this, opening ParentInstance with the clicked key.
     */
    fun processParentInstanceClicked(viewAction: EditViewAction.ParentInstanceClicked): DialogState =
        throw IllegalStateException()

    /**
     * Gone opens the schedule dialog in edit mode; Modal keeps itself, so clicks behind an open
     * dialog are ignored.
     */
    fun processScheduleClicked(
        editDataProvider: EditDataProvider,
        viewAction: EditViewAction.ScheduleClicked,
    ): DialogState = throw IllegalStateException()

    fun processNewScheduleClicked(editDataProvider: EditDataProvider): DialogState = throw IllegalStateException()

    /**
     * Every state must give a Parcelable form. Stateless or fully parcelable states return
     * themselves; the others return a nested SerializableState.
     */
    fun toSerializableState(): SerializableState

    /**
     * Default result for actions this state ignores: keeps the current state and emits no event.
     */
    fun noOp() = this to null

    /**
     * In any state that does not override this, a bottom-sheet cancel or a days-of-week change
     * keeps the current state, and every other schedule action throws IllegalViewActionException.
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
    private fun Pair<DialogState, EditViewEvent?>.toSingleEvent() = Pair(first, second?.let { Single.just(it) })

    /**
     * The camera, gallery or remove bottom sheet. showRemove is fixed when the sheet opens and is
     * parcelized with the state.
     */
    @Parcelize
    class CameraGallery(private val showRemove: Boolean) : DialogState,
        SerializableState {
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState
        ): Observable<com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            return Observable.just(
                com.dalrolin.checkme.gui.edit.mvi.model.DialogState.CameraGallery(showRemove)
            )
        }

        override fun processCameraGalleryOptionSelected(selection: CameraGallerySelection): Pair<DialogState, EditViewEvent?> {
            return when (selection) {
                // The camera does not open yet. CreatingFile first makes the temp file, and its
                // getNextStateSingle then sends OpenCamera.
                CameraGallerySelection.CAMERA -> CreatingFile to null
                // The gallery needs no file, so the event goes out at once and Gallery waits for
                // the result.
                CameraGallerySelection.GALLERY -> Gallery to EditViewEvent.OpenGallery
                CameraGallerySelection.REMOVE -> {
                    // REMOVE is valid only if the sheet offered it; otherwise
                    // IllegalStateException is thrown.
                    check(showRemove)

                    Gone to null
                }
            }
        }

        // Dismissing the sheet without a choice returns to Gone with no event.
        override fun processCameraGallerySheetHidden() = Gone

        // Back closes only the sheet; the screen stays open and the discard check is not run.
        override fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate): Pair<DialogState, Single<EditViewEvent>?> {
            return Gone to null
        }

        override fun toSerializableState() = this

        override fun toState(editDataProvider: EditDataProvider) = this
    }

    /**
     * The join confirmation. It is not Parcelable itself; it uses the nested SerializableState,
     * which restores as Gone.
     */
    object ConfirmJoin : DialogState {

        /**
         * The answer to the join dialog decides whether the pending save happens at all.
         */
        override fun processConfirmJoinDialogViewAction(
            editDataProvider: EditDataProvider,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: ConfirmDialogFragment.ViewAction
        ) = when (viewAction) {
            is ConfirmDialogFragment.ViewAction.Positive -> Pair(
                Gone,
                save(editDataProvider, saveDelegateProvider, false),
            )
            // Declining drops the save: no task is created and the screen stays open.
            ConfirmDialogFragment.ViewAction.Negative -> Pair(Gone, null)
        }

        /**
         * Returns the nested object, not the companion, so the Parcel form is a separate type from
         * the state.
         */
        override fun toSerializableState() = SerializableState

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.ConfirmJoin)

        object SerializableState : DialogState.SerializableState {

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel): ConfirmJoin.SerializableState {
                    // Skips the marker int that writeToParcel wrote, so the read matches the
                    // write.
                    parcel.readInt()

                    return ConfirmJoin.SerializableState
                }

                override fun newArray(size: Int) = arrayOfNulls<ConfirmJoin.SerializableState?>(size)
            }

            // Restores as Gone rather than ConfirmJoin, so after process death the join dialog and
            // its pending save are dropped.
            override fun toState(editDataProvider: EditDataProvider) = Gone

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }
        }
    }

    /**
     * A short-lived state while the temp file for the camera is made. It stores nothing, only a
     * marker int.
     */
    object CreatingFile : DialogState, SerializableState {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CreatingFile> {

            override fun createFromParcel(parcel: Parcel): CreatingFile {
                // Reads back the single int that writeToParcel writes; the value is ignored.
                parcel.readInt()

                return CreatingFile
            }

            override fun newArray(size: Int) = arrayOfNulls<CreatingFile?>(size)
        }

        override fun toState(editDataProvider: EditDataProvider) = this

        override fun toSerializableState() = this

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        /**
         * Nothing is rendered while the file is being created.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)

        /**
         * The sheet hides right after the camera is chosen; the file is still being created.
         */
        override fun processCameraGallerySheetHidden() = this

        /**
         * createTmpFile runs on the io scheduler and its result is delivered on the Android main
         * thread. CameraFileMapper turns it into a Camera state paired with an OpenCamera event.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider): Single<Pair<Camera, EditViewEvent.OpenCamera>> {
            return Single.fromCallable { createTmpFile("capturedImage") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CameraFileMapper)
        }
    }

    /**
     * Waits for the gallery picker's result after OpenGallery was sent.
     */
    object Gallery : DialogState, SerializableState {

        /**
         * Built anew on each read. A gallery result with a uri becomes an image selection with no
         * path; a null uri gives no selection.
         */
        override val imageDelegate get() = GalleryImageDelegate()

        /**
         * The gallery is an outside activity, so no in-screen dialog is rendered.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<out com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            return Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)
        }

        /**
         * Any result, with a uri or with null, closes the flow; the selection itself is read
         * through imageDelegate.
         */
        override fun processGalleryResult(uri: Uri?) = Gone

        /**
         * The sheet may report hiding after the gallery was chosen, so this keeps the state.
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

            // Reads back the marker int and returns the singleton.
            override fun createFromParcel(parcel: Parcel) = Gallery.also { parcel.readInt() }

            override fun newArray(size: Int) = arrayOfNulls<Gallery>(size)
        }
    }

    /**
     * Asks whether to leave the screen and lose changed data; Gone enters it only when dataChanged
     * is true.
     */
    object DiscardChanges : DialogState {

        /**
         * The dialog shown is the view-model DiscardChanges state.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<out com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
            return Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.DiscardChanges)
        }

        /**
         * Confirming leaves the screen through a Finish event; in both cases the dialog flow
         * returns to Gone.
         */
        override fun processDiscardChangesDialogViewAction(viewAction: ConfirmDialogFragment.ViewAction): Pair<DialogState, Single<EditViewEvent>?> = when (viewAction) {
            is ConfirmDialogFragment.ViewAction.Positive -> Gone to Single.just(EditViewEvent.Finish)
            // Declining keeps the screen open with its data untouched.
            ConfirmDialogFragment.ViewAction.Negative -> Gone to null
        }

        /**
         * Unlike ConfirmJoin, this restores as DiscardChanges itself, so the question is asked
         * again after process death.
         */
        override fun toSerializableState(): SerializableState = SerializableState

        object SerializableState : com.dalrolin.checkme.gui.edit.mvi.DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = DiscardChanges

            override fun describeContents() = 0

            // no state to store; a fixed marker int is written and skipped on read
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel) = SerializableState.also { parcel.readInt() }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }

    /**
     * The resting state with no dialog. Most flows start here and return here when a dialog
     * closes.
     */
    data object Gone : DialogState {

        /**
         * For example, with dataChanged true a back press yields DiscardChanges and no event; with
         * false it yields Gone and a Finish event, which ends the screen.
         */
        override fun processCloseAttempt(
            derivedDataStateDelegate: DerivedDataStateDelegate,
        ): Pair<DialogState, Single<EditViewEvent>?> = if (derivedDataStateDelegate.dataChanged) {
            DiscardChanges to null
        } else {
            Gone to Single.just(EditViewEvent.Finish)
        }

        /**
         * Opens a parent picker from the resting state. Picker actions themselves are invalid here
         * because no picker is open.
         */
        override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            parentStateDelegateForDialogStateViewAction: ParentStateDelegateForDialogStateViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            parentInstanceStateDelegateForViewAction: ParentInstanceStateDelegateForViewAction,
            assignedToStateDelegateForViewAction: AssignedToStateDelegateForViewAction,
            noteStateDelegateForViewAction: NoteStateDelegateForViewAction,
            viewAction: EditViewAction.ParentPicker,
        ) = when (viewAction) {
            // The task picker starts with grouping off, no query and whatever items the provider
            // has; null items mean it shows loading.
            EditViewAction.TaskClicked -> ParentTask(editDataProvider) to null
            // A plain project click opens the picker with forceDelete false.
            EditViewAction.ProjectClicked -> Project(editDataProvider, false) to null
            is EditViewAction.ParentPickerViewAction -> throw IllegalStateException(viewAction.toString())
            is EditViewAction.SwitchClicked -> when (viewAction.switchType) {
                is SwitchType.OverrideProject -> if (parentStateDelegateForDialogStateViewAction.showParentTaskPicker()) {
                    // The override-project switch opens the project picker with forceDelete true,
                    // but only when showParentTaskPicker returns true; otherwise the switch leaves
                    // the state as it is.
                    Project(editDataProvider, true) to null
                } else {
                    noOp()
                }
                is SwitchType.AddToAllInstances -> noOp()
            }
        }

        /**
         * The picker opens with no old instance, so its view state reports false and it is treated
         * as a new choice.
         */
        override fun processAddToReminderClicked() = ParentInstance(null)

        /**
         * An existing parent instance is passed in, so the picker's view state reports true.
         */
        override fun processParentInstanceClicked(viewAction: EditViewAction.ParentInstanceClicked): DialogState =
                ParentInstance(viewAction.parentInstanceKey)

        /**
         * Editing uses Mode.Edit with the clicked schedule, which makes remove and copy available.
         */
        override fun processScheduleClicked(editDataProvider: EditDataProvider, viewAction: EditViewAction.ScheduleClicked) = Schedule(
                Schedule.Mode.Edit(viewAction.schedule),
                editDataProvider,
        )

        /**
         * A new schedule starts from mainData's default schedule data; remove and copy throw in
         * this mode.
         */
        override fun processNewScheduleClicked(editDataProvider: EditDataProvider) = Schedule(
                Schedule.Mode.New,
                editDataProvider,
        )

        /**
         * The remove option is offered only when imageDelegate reports there is an image to
         * remove.
         */
        override fun processImageClicked(imageDelegate: ImageDelegate): DialogState =
            CameraGallery(imageDelegate.showRemove())

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just<DialogFragmentState>(DialogFragmentState.None)

        /**
         * The save entry point. With an error it does nothing; otherwise it may ask for
         * permissions, then goes on through continueSave.
         */
        override fun processToolbarSave(
            editDataProvider: EditDataProvider,
            nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.ToolbarSave,
        ): Pair<DialogState, Single<EditViewEvent>?> = if (nameNoteStateDelegateForViewAction.hasError()) {
            // The name or note error is already visible, so the state stays and no event is sent.
            noOp()
        } else {
            // ToolbarOpenClicked sets andOpen to true and ToolbarSaveClicked sets it false;
            // continueSave rejects andOpen when a join dialog is needed.
            val saveParameters = EditViewModel.SaveParameters(
                when (viewAction) {
                    EditViewAction.ToolbarOpenClicked -> true
                    EditViewAction.ToolbarSaveClicked -> false
                }
            )

            // For example, with notifications on and one non-child schedule, the state becomes
            // Permissions and RequestPermissions is sent. With notifications at NONE, or with no
            // such schedules, saving goes on at once.
            if (Preferences.notificationLevel != Preferences.NotificationLevel.NONE && scheduleStateDelegateForViewAction.notChildSchedules.any()) {
                Permissions(saveParameters) to Single.just(EditViewEvent.RequestPermissions)
            } else {
                // Either ConfirmJoin with no event or Gone with the save Single.
                continueSave(editDataProvider, joinDelegate, saveDelegateProvider, saveParameters)
            }
        }

        /**
         * A late sheet-hidden report after the sheet has already closed is ignored.
         */
        override fun processCameraGallerySheetHidden() = this

        override fun toSerializableState() = SerializableState

        override fun toString() = "Gone"

        /**
         * Parcelize handles this stateless object; restoring always gives Gone.
         */
        @Parcelize
        object SerializableState : DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = Gone
        }
    }

    // Cancelling the copy-schedule bottom sheet reopens the schedule dialog in copy mode.
    @Parcelize
    data class LaunchingCopySchedule(private val scheduleDialogData: ScheduleDialogData) : DialogState, SerializableState {

        /**
         * A short-lived state after copy was chosen; no dialog is rendered until the bottom sheet
         * reports cancel.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<DialogFragmentState> {
            return Observable.just(DialogFragmentState.None)
        }

        /**
         * Unlike the default, any other action here throws IllegalStateException without naming
         * the action, and ScheduleDialog actions besides DaysOfWeekChanged are not accepted.
         */
        override fun processScheduleViewAction(editDataProvider: EditDataProvider, viewAction: EditViewAction.ScheduleDialog): Pair<DialogState, EditViewEvent?> {
            return when (viewAction) {
                // Cancelling the bottom sheet moves to a Schedule dialog in copy mode built from
                // the held data, with no view event produced.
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
         * toState gives the same state.
         */
        override fun toState(editDataProvider: EditDataProvider) = this

        override fun toSerializableState() = this
    }

    /**
     * The base of dialogs that block the rest of the screen. Save, parent picker actions,
     * add-to-reminder and schedule clicks are final no-ops, so subclasses cannot accept them. In
     * this file only Schedule extends it.
     */
    abstract class Modal : DialogState {

        final override fun processToolbarSave(
            editDataProvider: EditDataProvider,
            nameNoteStateDelegateForViewAction: NameNoteStateDelegateForViewAction,
            scheduleStateDelegateForViewAction: ScheduleStateDelegateForViewAction,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.ToolbarSave,
        ) = noOp()

        /**
         * Left open: Schedule overrides it so back closes the dialog, while the base ignores back.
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

        /**
         * Returns the same state instead of opening ParentInstance, so a click behind the modal
         * changes nothing.
         */
        final override fun processAddToReminderClicked() = this

        final override fun processScheduleClicked(
            editDataProvider: EditDataProvider,
            viewAction: EditViewAction.ScheduleClicked,
        ) = this
    }

    /**
     * The parent instance picker. It parcels by hand, keeping only the optional old instance key.
     */
    class ParentInstance(private val oldParentInstance: InstanceKey?) : DialogState, SerializableState {

        /**
         * The view flag is true only when a parent instance was already set, which lets the picker
         * treat it as a replacement.
         */
        override fun getActivityStateObservable(editDataProvider: EditDataProvider, parentStateInfoForViewState: ParentStateInfoForViewState) =
            Observable.just(DialogFragmentState.ParentInstance(oldParentInstance != null))

        /**
         * A second click while the picker is open keeps the state rather than throwing.
         */
        override fun processAddToReminderClicked() = this

        /**
         * Select, cancel and delete all close the picker with no event from this state.
         */
        override fun processParentInstancePickerSelect() = Gone

        override fun processParentInstancePickerCancel() = Gone

        override fun processParentInstancePickerDelete() = Gone

        /**
         * Exposes the old instance key to the parent-state code through the delegate.
         */
        override val dialogStateDelegate get() = ParentState.DialogStateDelegate.ParentInstance(oldParentInstance)

        override fun toSerializableState() = this

        override fun toState(editDataProvider: EditDataProvider) = this

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The key may be null; writeParcelable and readParcelable carry null through, so
            // ParentInstance(null) round-trips.
            dest.writeParcelable(oldParentInstance, flags)
        }

        companion object {

            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParentInstance> {

                // Uses this class's loader to read the InstanceKey back, matching the single
                // writeParcelable in writeToParcel.
                override fun createFromParcel(parcel: Parcel) =
                    ParentInstance(parcel.readParcelable(ParentInstance::class.java.classLoader))

                override fun newArray(size: Int) = arrayOfNulls<ParentInstance?>(size)
            }
        }
    }

    /**
     * Unlike ParentInstance, this state is not a SerializableState, so it cannot be parcelled as
     * it is; its SerializableState keeps the grouping flag and the query.
     */
    data class ParentTask(
        override val groupByProject: Boolean,
        override val parentTaskQuery: String?,
        private val items: List<TaskPickerItem>?,
    ) : DialogState {

        /**
         * The items are a snapshot taken from the provider; null means they are still loading and
         * getNextStateSingle will fill them in.
         */
        constructor(
            editDataProvider: EditDataProvider,
            groupByProject: Boolean = false,
            parentTaskQuery: String? = null,
        ) : this(groupByProject, parentTaskQuery, editDataProvider.taskPickerItems)

        /**
         * A fixed value, unlike Project, whose delegate carries its items.
         */
        override val dialogStateDelegate = ParentState.DialogStateDelegate.Task

        /**
         * The first flag is whether a task parent is currently set, and the second is true here
         * and false in Project. Null items give an empty list with the loading flag set. The
         * scroll matcher exists only when a task key is set.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<com.dalrolin.checkme.gui.edit.mvi.model.DialogState> {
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

        /**
         * The result replaces only items, keeping the query and grouping flag. firstOrError fails
         * the Single if the stream completes without a new value.
         */
        override fun getNextStateSingle(
            editDataProvider: EditDataProvider,
        ): Single<Pair<DialogState, EditViewEvent?>> = editDataProvider.taskPickerItemsObservable
            // the current value is already known, so wait for the next emission
            .let { if (editDataProvider.taskPickerItems != null) it.skip(1) else it }
            .firstOrError()
            .map { copy(items = it) to null }

        /**
         * Items are not parceled; toState reloads them from the provider, so they may be null
         * again until the next emission.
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
            // Clicking the task field again while its picker is open changes nothing.
            EditViewAction.TaskClicked -> noOp()
            // The project picker cannot be opened while the task picker is showing; this throws.
            EditViewAction.ProjectClicked -> throw IllegalStateException()
            is EditViewAction.ParentPickerViewAction -> when (val pickerViewAction = viewAction.viewAction) {
                // Cancel and delete both close the picker with no event from this state.
                ParentPickerFragment.ViewAction.Cancel -> Gone to null
                ParentPickerFragment.ViewAction.Delete -> Gone to null
                is ParentPickerFragment.ViewAction.New -> {
                    // Builds EditParameters.CreateParent from the current edit so a new parent
                    // task can be made and the picker closes.
                    val currentParentSourceSet =
                        parentStateDelegateForDialogStateViewAction.currentParentSourceSet

                    // HasTask gives an Instance hint when the initial parent instance belongs to
                    // the current task, and a Task hint otherwise. NoTask gives a Project hint
                    // when a project key exists, or null when none exists.
                    val hint = when (currentParentSourceSet) {
                        is EditViewModel.CurrentParentSource.Set.HasTask -> {
                            // The project state follows the current source: Inherit maps to
                            // Inherit, and Override keeps its project key.
                            val instanceProjectState = when (currentParentSourceSet) {
                                is EditViewModel.CurrentParentSource.Set.Inherit -> EditParentHint.Instance.ProjectState.Inherit
                                is EditViewModel.CurrentParentSource.Set.Override -> EditParentHint.Instance.ProjectState.Override(
                                    currentParentSourceSet.projectKey as ProjectKey.Shared,
                                )
                            }

                            // For example, if the initial parent instance's taskKey equals the
                            // current taskKey, the hint is Instance; any other key or a null
                            // instance falls back to Task.
                            editDataProvider.mainData
                                .initialParentInstanceKey
                                ?.takeIf { it.taskKey == currentParentSourceSet.taskKey }
                                ?.let { EditParentHint.Instance(it, instanceProjectState) }
                                ?: EditParentHint.Task(currentParentSourceSet)
                        }

                        is EditViewModel.CurrentParentSource.Set.NoTask -> {
                            currentParentSourceSet.projectKey?.let(EditParentHint::Project)
                        }
                    }

                    // The new parent gets the non-child schedules and the assigned users of the
                    // task being edited.
                    val compatState = CompatParentScheduleState(
                        scheduleStateDelegateForViewAction.notChildSchedules,
                        assignedToStateDelegateForViewAction.assignedTo,
                    )

                    val parameters = EditParameters.CreateParent(
                        hint,
                        compatState,
                        parentInstanceStateDelegateForViewAction.childSchedules,
                        pickerViewAction.nameHint,
                        noteStateDelegateForViewAction.saveAsNote(),
                    )

                    // The picker closes and the event carries the parameters for creating the
                    // parent task.
                    Gone to EditViewEvent.NewParentTask(parameters)
                }
                is ParentPickerFragment.ViewAction.Search -> copy(parentTaskQuery = pickerViewAction.query) to null
                // Only a signal from the view; the state is kept as it is.
                ParentPickerFragment.ViewAction.ProgressShown -> noOp()
                // Flips grouping; the view is built again from the copied state.
                ParentPickerFragment.ViewAction.GroupByProjectClicked -> copy(groupByProject = !groupByProject) to null
                is ParentPickerFragment.ViewAction.Select -> Gone to null
            }
            is EditViewAction.SwitchClicked -> throw IllegalStateException()
        }

        /**
         * The cast assumes every entry in the task picker is a TaskPickerItem; it matches the
         * entry whose key equals the current parent task.
         */
        private data class InitialScrollMatcher(private val taskKey: TaskKey) :
            ParentPickerFragment.Delegate.InitialScrollMatcher {

            override fun invoke(entryData: ParentPickerFragment.EntryData) =
                (entryData as TaskPickerItem).entryKey == taskKey
        }

        /**
         * Keeps only the grouping flag and the query; the field names differ from the state's, but
         * the order is the same.
         */
        class SerializableState(
                private val groupIntoProject: Boolean,
                private val query: String?,
        ) : DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = ParentTask(editDataProvider, groupIntoProject, query)

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The boolean is stored as an int, 1 or 0, and createFromParcel treats any
                // non-zero value as true.
                dest.writeInt(if (groupIntoProject) 1 else 0)
                // The query may be null; writeString and readString carry null through.
                dest.writeString(query)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads the int and then the string, in the order writeToParcel wrote them.
                    override fun createFromParcel(parcel: Parcel) = SerializableState(parcel.readInt() != 0, parcel.readString())

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    /**
     * Holds the save parameters while the permission request is shown. It is not Parcelable, so
     * the parameters go into the nested SerializableState.
     */
    class Permissions(private val saveParameters: EditViewModel.SaveParameters) : DialogState {

        /**
         * The permission result is not inspected, so saving goes on whether permissions were
         * granted or not.
         */
        override fun processPermissionsRequested(
            editDataProvider: EditDataProvider,
            joinDelegate: JoinDelegate,
            saveDelegateProvider: SaveDelegateProvider,
            viewAction: EditViewAction.PermissionsRequested,
        ) = continueSave(editDataProvider, joinDelegate, saveDelegateProvider, saveParameters)

        /**
         * Nothing is rendered; the system permission prompt is outside the screen's dialogs.
         */
        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ) = Observable.just(com.dalrolin.checkme.gui.edit.mvi.model.DialogState.None)

        /**
         * After process death, toState rebuilds Permissions with the same andOpen choice.
         */
        override fun toSerializableState(): DialogState.SerializableState = SerializableState(saveParameters)

        private class SerializableState(private val saveParameters: EditViewModel.SaveParameters) : DialogState.SerializableState {

            override fun toState(editDataProvider: EditDataProvider) = Permissions(saveParameters)

            override fun describeContents() = 0

            // Writes only the SaveParameters; createFromParcel reads them back the same way.
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(saveParameters, flags)

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads exactly what writeToParcel wrote, with no wrapper or marker, so the two
                    // must stay in step and nothing may be written before or after the parameters.
                    override fun createFromParcel(parcel: Parcel) =
                            SerializableState(parcel.readParcelable(EditViewModel.SaveParameters::class.java.classLoader)!!)

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    /**
     * Path and content uri of the temp file for the camera, written in that order.
     */
    class PhotoParameters(val path: String, val uri: Uri) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(path)
            dest.writeParcelable(uri, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PhotoParameters> {

                // Both values are read with non-null assertions in the order written, so a missing
                // uri or path throws.
                override fun createFromParcel(parcel: Parcel) = PhotoParameters(parcel.readString()!!, parcel.readParcelable(PhotoParameters::class.java.classLoader)!!)

                override fun newArray(size: Int) = arrayOfNulls<PhotoParameters>(size)
            }
        }
    }

    /**
     * The project picker. forceDelete comes from the override switch and is kept through copies
     * and parceling.
     */
    data class Project(
        override val projectQuery: String,
        private val forceDelete: Boolean,
        private val items: List<ProjectPickerItemData>?,
    ) : DialogState {

        constructor(editDataProvider: EditDataProvider, forceDelete: Boolean, projectQuery: String = "") : this(
            projectQuery,
            forceDelete,
            editDataProvider.projectPickerItems,
        )

        /**
         * A new delegate is built on each read so it carries the current items, which may be null
         * while loading.
         */
        override val dialogStateDelegate get() = ParentState.DialogStateDelegate.Project(forceDelete, items)

        /**
         * The first flag is true when forceDelete is set or a project is already chosen. Items are
         * mapped to view states, and null items show as empty with the loading flag set.
         */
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
                        ParentPickerFragment.AdapterData(
                            it,
                            items == null,
                        )
                    },
                parentStateInfoForViewState.projectKey?.let(::InitialScrollMatcher),
            ),
        )

        /**
         * The result replaces only items, keeping the query and forceDelete. firstOrError fails
         * the Single if the stream completes first.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider) =
            editDataProvider.projectPickerItemsObservable
                // if items are already loaded, wait for the next emission
                .run { if (editDataProvider.projectPickerItems != null) skip(1) else this }
                .firstOrError()
                .map { copy(items = it) to null }

        /**
         * Items are not parceled; toState reloads them from the provider.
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
            // The task picker cannot be opened while the project picker is showing; this throws.
            EditViewAction.TaskClicked -> throw IllegalStateException()

            // Clicking the project field again while its picker is open changes nothing.
            EditViewAction.ProjectClicked -> noOp()

            is EditViewAction.ParentPickerViewAction -> when (val pickerViewAction = viewAction.viewAction) {
                is ParentPickerFragment.ViewAction.Select -> {
                    // Select closes the picker with no event from this state.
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
                    // Only the query changes; the loaded items are kept.
                    copy(projectQuery = pickerViewAction.query) to null
                }

                ParentPickerFragment.ViewAction.ProgressShown -> noOp()

                // Grouping by project makes no sense in the project list itself, so this throws.
                ParentPickerFragment.ViewAction.GroupByProjectClicked -> throw UnsupportedOperationException()
            }

            is EditViewAction.SwitchClicked -> when (viewAction.switchType) {
                is SwitchType.OverrideProject -> noOp()

                is SwitchType.AddToAllInstances -> throw IllegalStateException()
            }
        }

        /**
         * The cast assumes project picker entries are ProjectPickerItemViewState, which
         * getActivityStateObservable produces through toViewState.
         */
        data class InitialScrollMatcher(private val projectKey: ProjectKey<*>) :
            ParentPickerFragment.Delegate.InitialScrollMatcher {

            override fun invoke(entryData: ParentPickerFragment.EntryData) = (entryData as ProjectPickerItemViewState).entryKey == projectKey
        }

        /**
         * Keeps the query and forceDelete; the items are reloaded on restore.
         */
        class SerializableState(val query: String, val forceDelete: Boolean) : DialogState.SerializableState {

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<SerializableState> = Creator()
            }

            /**
             * The named arguments reach the secondary constructor, which reads the current
             * projectPickerItems again.
             */
            override fun toState(editDataProvider: EditDataProvider) =
                Project(
                    editDataProvider = editDataProvider,
                    forceDelete = forceDelete,
                    projectQuery = query,
                )

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(query)
                // forceDelete is stored as an int, 1 or 0, after the query; createFromParcel reads
                // them in the same order.
                dest.writeInt(if (forceDelete) 1 else 0)
            }

            class Creator : Parcelable.Creator<SerializableState> {

                /**
                 * The query is read with a non-null assertion; it is never null because
                 * projectQuery is a non-null String.
                 */
                override fun createFromParcel(parcel: Parcel) = SerializableState(
                    query = parcel.readString()!!,
                    forceDelete = parcel.readInt() != 0,
                )

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }

    /**
     * Gives save() and its callers the data of the edit being saved, read at the moment of saving.
     */
    interface SaveDelegateProvider {

        val saveDelegate: Delegate

        /**
         * Brings the name and note, join options, common fields and parent lookup together with
         * the loaded image state that save() turns into image data.
         */
        interface Delegate : NameNote, Join, Common, Parent {

            val editImageState: EditImageState.Loaded
        }

        interface NameNote {

            /**
             * save() requires this to be non-empty and throws otherwise.
             */
            val finalName: String

            val noteText: String
        }

        interface Join {

            val joinAllInstances: Boolean

            val preserveProjects: Boolean

            companion object {

                // Placeholder whose values must never be read.
                val illegal = object : Join {

                    override val joinAllInstances: Nothing get() = throw IllegalStateException()

                    override val preserveProjects: Nothing get() = throw IllegalStateException()
                }
            }
        }

        interface Parent {

            /**
             * Works out the parent setting used for saving from the provider's current data.
             */
            fun getDialogParentState(editDataProvider: EditDataProvider): State

            /**
             * NoTask carries an optional project. HasTask is either Inherit or Override, and
             * Override also carries a project key, which may be null.
             */
            sealed interface State {

                class NoTask(val projectKey: ProjectKey<*>?) : State

                sealed interface HasTask : State {

                    val parent: TaskParent

                    /**
                     * A task parent is either a task or one of its instances.
                     */
                    sealed interface TaskParent {

                        data class Task(val taskKey: TaskKey) : TaskParent {

                            /**
                             * Returns itself, so callers that need a task key get one without a
                             * cast.
                             */
                            override fun requireTask() = this
                        }

                        data class Instance(val instanceKey: InstanceKey) : TaskParent {

                            /**
                             * Calling requireTask on an instance parent throws; callers must know
                             * the parent is a Task first.
                             */
                            override fun requireTask(): Nothing = throw IllegalStateException()
                        }

                        /**
                         * Lets callers insist on a task parent; see Task and Instance for the two
                         * results.
                         */
                        fun requireTask(): Task
                    }
                }

                class Inherit(override val parent: HasTask.TaskParent) : HasTask {

                    /**
                     * Shorthand for a task parent given only its key.
                     */
                    constructor(taskKey: TaskKey) : this(HasTask.TaskParent.Task(taskKey))
                }

                class Override(override val parent: HasTask.TaskParent, val projectKey: ProjectKey<*>?) : HasTask {

                    /**
                     * Shorthand for a task parent with an overriding project, which may be null.
                     */
                    constructor(taskKey: TaskKey, projectKey: ProjectKey<*>?) : this(HasTask.TaskParent.Task(taskKey), projectKey)
                }
            }
        }

        /**
         * Fields shared by the save paths: assignments, the note flag and both schedule lists.
         */
        interface Common {

            val assignedTo: Set<UserKey>
            val note: Boolean
            val notChildSchedules: List<ScheduleData>
            val childSchedules: List<ScheduleDataChild>
        }
    }

    /**
     * The schedule dialog. It wraps the nested schedule ScheduleState, and mode decides whether
     * remove and copy are allowed and what the starting data is.
     */
    data class Schedule(
        private val mode: Mode,
        private val scheduleState: com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState,
    ) : Modal() {

        /**
         * Built once for each instance. schedulesForChange pairs the old schedule, null for New
         * and Copy, with the dialog's current data. oldScheduleForRemove throws unless the mode is
         * Edit.
         */
        override val scheduleDelegate = object : ScheduleState.DialogStateDelegateForViewAction {

            override val oldScheduleForRemove: ScheduleDataWrapper
                get() = mode.oldScheduleForRemove

            override val schedulesForChange get() = mode.oldSchedule to scheduleState.scheduleDialogData.toScheduleDataWrapper()
        }

        /**
         * Wrapped actions go to the nested state, and its optional event is wrapped as
         * EditViewEvent.Schedule. The other actions close the dialog or ask the mode what comes
         * next.
         */
        override fun processScheduleViewAction(
            editDataProvider: EditDataProvider,
            viewAction: EditViewAction.ScheduleDialog,
        ) = when (viewAction) {
            is EditViewAction.ScheduleWrapper -> scheduleState.processViewAction(viewAction.viewAction).let { (scheduleState, eventWrapper) ->
                copy(scheduleState = scheduleState) to eventWrapper?.let(EditViewEvent::Schedule)
            }
            // Both cancels close with no event; nothing reaches the schedule list.
            EditViewAction.ScheduleBottomSheetCancel, EditViewAction.ScheduleDialogCancelClicked -> Gone to null
            // In Edit mode this closes the dialog. In New or Copy mode there is nothing to remove,
            // so the mode throws.
            EditViewAction.ScheduleDialogRemoveClicked -> mode.processScheduleDialogResultDelete() to null
            // Saving closes the dialog; the new data is read through scheduleDelegate.
            EditViewAction.ScheduleDialogSaveClicked -> Gone to null
            // In Edit mode this goes to LaunchingCopySchedule with the current data, which opens a
            // Copy dialog once the bottom sheet cancels. In other modes it throws.
            EditViewAction.ScheduleDialogCopyClicked -> mode.processScheduleDialogResultCopy(scheduleState.scheduleDialogData) to null
        }

        /**
         * Back closes the dialog without the discard check.
         */
        override fun processCloseAttempt(derivedDataStateDelegate: DialogState.DerivedDataStateDelegate) = Gone to null

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: DialogState.ParentStateInfoForViewState,
        ) = scheduleState.getViewStateObservable(editDataProvider).map(ScheduleDialogStateMapper)

        /**
         * Skips the first emission of main data and reacts to the next one, passing its custom
         * times into the nested state. Each result re-arms the wait, because the new state asks
         * again.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider) = editDataProvider.mainDataObservable
            .skip(1)
            .firstOrError()
            .map { copy(scheduleState = scheduleState.onNewCustomTimes(it.customTimeDatas)) to null }

        /**
         * The mode is parcelable itself; the nested state gives its own serializable form.
         */
        override fun toSerializableState() = SerializableState(
            mode,
            scheduleState.toSerializableState(),
        )

        class SerializableState(
            private val mode: Mode,
            private val scheduleState: com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState.SerializableState,
        ) : DialogState.SerializableState {

            // Writes the mode with its class name and then the nested state directly, with no
            // wrapper. createFromParcel must read them in this order.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(mode, flags)
                scheduleState.writeToParcel(parcel, flags)
            }

            override fun describeContents() = 0

            companion object CREATOR : Parcelable.Creator<SerializableState> {

                /**
                 * Reads the mode through readParcelable, then hands the rest of the parcel to the
                 * nested state's CREATOR.
                 */
                override fun createFromParcel(parcel: Parcel): SerializableState {
                    return SerializableState(
                        parcel.readParcelable(SerializableState::class.java.classLoader)!!,
                        com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState.SerializableState.CREATOR.createFromParcel(parcel),
                    )
                }

                override fun newArray(size: Int): Array<SerializableState?> {
                    return arrayOfNulls(size)
                }
            }

            // Rebuilt against the provider's current custom times, not the ones present when it
            // was saved.
            override fun toState(editDataProvider: EditDataProvider) = Schedule(
                mode,
                scheduleState.toState(editDataProvider.mainData.customTimeDatas),
            )
        }

        companion object {

            /**
             * Lets Schedule(mode, provider) build the nested state. The starting data comes from
             * the mode, and the old schedule and custom times come from the provider.
             */
            operator fun invoke(mode: Mode, editDataProvider: EditDataProvider) = Schedule(
                mode,
                com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState(
                    Delegate.fromScheduleDialogData(mode.getScheduleDialogData(editDataProvider.mainData)),
                    ScheduleStateParameters(
                        mode.oldSchedule,
                        editDataProvider.mainData.customTimeDatas,
                    ),
                ),
            )
        }

        /**
         * Decides where the dialog's starting data comes from and which results are allowed. The
         * base throws for remove, copy and oldScheduleForRemove, and only Edit overrides them.
         */
        sealed class Mode : Parcelable {

            open val oldSchedule: ScheduleDataWrapper? = null

            open fun processScheduleDialogResultDelete(): DialogState = throw IllegalStateException()

            open fun processScheduleDialogResultCopy(scheduleDialogData: ScheduleDialogData): DialogState = throw IllegalStateException()

            open val oldScheduleForRemove: ScheduleDataWrapper
                get() = throw IllegalStateException()

            abstract fun getScheduleDialogData(mainData: EditViewModel.MainData): ScheduleDialogData

            /**
             * Starts from data copied out of another schedule; it has no old schedule, so it
             * cannot remove or copy again.
             */
            data class Copy(private val scheduleDialogData: ScheduleDialogData) : Mode() {

                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = scheduleDialogData

                /**
                 * Writes the data inline; CREATOR reads it back through ScheduleDialogData.CREATOR
                 * in the same way.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) = scheduleDialogData.writeToParcel(dest, flags)

                override fun describeContents() = 0

                companion object CREATOR : Parcelable.Creator<Copy> {
                    override fun createFromParcel(parcel: Parcel) = Copy(ScheduleDialogData.CREATOR.createFromParcel(parcel))

                    override fun newArray(size: Int) = arrayOfNulls<Copy>(size)
                }
            }

            /**
             * Edits an existing schedule, which is also the old schedule reported for change and
             * removal.
             */
            data class Edit(override val oldSchedule: ScheduleDataWrapper) : Mode() {

                /**
                 * The dialog data is built from the old schedule, using the default schedule date
                 * from main data.
                 */
                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = oldSchedule.getScheduleDialogData(mainData.defaultScheduleDateTimePair.date)

                override fun processScheduleDialogResultDelete() = DialogState.Gone

                /**
                 * The copy is not opened at once; LaunchingCopySchedule waits for the bottom
                 * sheet's cancel first.
                 */
                override fun processScheduleDialogResultCopy(scheduleDialogData: ScheduleDialogData): DialogState.LaunchingCopySchedule = LaunchingCopySchedule(scheduleDialogData)

                override val oldScheduleForRemove: ScheduleDataWrapper
                    get() = oldSchedule

                /**
                 * Only the old schedule is written; createFromParcel reads it back with a non-null
                 * assertion.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(oldSchedule, flags)

                override fun describeContents() = 0

                companion object CREATOR : Parcelable.Creator<Edit> {

                    override fun createFromParcel(parcel: Parcel): Edit {
                        return Edit(parcel.readParcelable(Edit::class.java.classLoader)!!)
                    }

                    override fun newArray(size: Int): Array<Edit?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            /**
             * A brand new schedule that starts from mainData's default dialog data, with no old
             * schedule.
             */
            object New : Mode() {

                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = mainData.defaultScheduleDialogData

                override fun describeContents() = 0

                // the singleton has no state; a placeholder int is written and read back
                override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

                @Suppress("unused")
                @JvmField
                val CREATOR = object : Parcelable.Creator<New> {

                    // Reads the placeholder int and returns the singleton.
                    override fun createFromParcel(parcel: Parcel): New {
                        parcel.readInt()
                        return New
                    }

                    override fun newArray(size: Int): Array<New?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
