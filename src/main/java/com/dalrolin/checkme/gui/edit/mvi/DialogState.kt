package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import android.os.Parcelable
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState as DialogFragmentState
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import kotlinx.parcelize.Parcelize

/**
 * One state of the edit screen's dialog flow. Each process call takes a view action and returns
 * the next DialogState, or a pair of optional data update and params.
 */
internal interface DialogState {

    val dialogStateDelegate: ParentState.DialogStateDelegate
    val parentTaskQuery: String
    val projectQuery: String
    val groupByProject: Boolean
    val scheduleDelegate: ScheduleState.DialogStateDelegateForViewAction
    val imageDelegate: EditImageState.DialogDelegate

    fun getActivityStateObservable(
        editDataProvider: EditDataProvider,
        parentStateInfoForViewState: ParentStateInfoForViewState,
    ): Observable<DialogFragmentState>

    fun getNextStateSingle(editDataProvider: EditDataProvider): Single<EditState>

    interface AssignedToStateDelegateForViewAction {
        val assignedTo: Set<UserKey>
    }

    interface ParentStateDelegateForDialogStateViewAction {
        val currentParentSourceSet: EditViewModel.CurrentParentSource.Set
        fun showParentTaskPicker(): Boolean
    }

    interface NameNoteStateDelegateForViewAction {

        fun hasError(): Boolean
    }

    interface NoteStateDelegateForViewAction {

        fun saveAsNote(): Boolean
    }

    interface ScheduleStateDelegateForViewAction {
        val notChildSchedules: List<ScheduleDataWrapper>
    }

    interface ParentInstanceStateDelegateForViewAction {
        val childSchedules: List<ScheduleDataChild>
    }

    interface DerivedDataStateDelegate {
        val dataChanged: Boolean
    }

    interface JoinDelegate {

        val showDialog: Boolean
    }

    interface ImageDelegate {
        fun showRemove(): Boolean
    }

    /**
     * States that must survive process death implement this. toState rebuilds the live DialogState
     * from the parceled form, using the provider for anything that is not parceled.
     */
    interface SerializableState : Parcelable {
        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    /**
     * State held while the camera is open. It keeps the target path and uri so a later camera
     * result can be turned into an image selection.
     */
    @Parcelize
    class Camera(private val photoParameters: PhotoParameters) : DialogState, SerializableState {

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: ParentStateInfoForViewState,
        ): Observable<DialogFragmentState> = Observable.just(DialogFragmentState.None)

        override val imageDelegate: EditImageState.DialogDelegate
            get() = object : EditImageState.DialogDelegate {
                override fun getImageStateForCameraResult(cameraResult: EditViewAction.CameraResult) =
                    cameraResult.takeIf { it.tookPhoto }?.let { EditImageState.DialogDelegate.SelectionData(photoParameters.path, photoParameters.uri) }
            }

        /**
         * Once the camera has returned, whether or not a photo was taken, the dialog state moves
         * to Gone so the camera is not treated as still open.
         */
        override fun processCameraResult() = Gone

        /**
         * Hiding the camera/gallery sheet does not close this state, because the sheet is
         * dismissed while the camera is still running and the result has not arrived.
         */
        override fun processCameraGallerySheetHidden() = this

        /**
         * Camera is already parcelable, so it serves as its own serializable form and needs no
         * conversion on save or restore.
         */
        override fun toSerializableState() = this

        /**
         * Restoring needs nothing from the data provider, since the photo path and uri travel
         * inside the parceled parameters.
         */
        override fun toState(editDataProvider: EditDataProvider) = this
    }

    /**
     * Keys of the currently chosen parent, passed in so a dialog can be built for it. Either key
     * may be null.
     */
    class ParentStateInfoForViewState(val taskKey: TaskKey?, val projectKey: ProjectKey<*>?)

    fun processScheduleClicked(
        editDataProvider: EditDataProvider,
        scheduleClicked: EditViewAction.ScheduleClicked,
    ): DialogState

    fun processParentInstanceClicked(parentInstanceClicked: EditViewAction.ParentInstanceClicked): DialogState

    fun processPermissionsRequested(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        permissionsRequested: EditViewAction.PermissionsRequested,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processAddToReminderClicked(): DialogState

    fun processImageClicked(imageDelegate: ImageDelegate): DialogState

    fun processParentInstancePickerSelect(): DialogState

    fun processParentInstancePickerDelete(): DialogState

    fun processParentInstancePickerCancel(): DialogState

    fun processScheduleViewAction(
        editDataProvider: EditDataProvider,
        scheduleDialog: EditViewAction.ScheduleDialog,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processParentPickerViewAction(
        editDataProvider: EditDataProvider,
        parentStateDelegate: ParentStateDelegateForDialogStateViewAction,
        scheduleStateDelegate: ScheduleStateDelegateForViewAction,
        parentInstanceStateDelegate: ParentInstanceStateDelegateForViewAction,
        assignedToStateDelegate: AssignedToStateDelegateForViewAction,
        noteStateDelegate: NoteStateDelegateForViewAction,
        parentPicker: EditViewAction.ParentPicker,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processToolbarSave(
        editDataProvider: EditDataProvider,
        nameNoteStateDelegate: NameNoteStateDelegateForViewAction,
        scheduleStateDelegate: ScheduleStateDelegateForViewAction,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        toolbarSave: EditViewAction.ToolbarSave,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processDiscardChangesDialogViewAction(viewAction: ConfirmDialogFragment.ViewAction): Pair<EditDataUpdate?, EditParams?>

    fun processConfirmJoinDialogViewAction(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        viewAction: ConfirmDialogFragment.ViewAction,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processCloseAttempt(derivedDataStateDelegate: DerivedDataStateDelegate): Pair<EditDataUpdate?, EditParams?>

    fun processViewAction(
        editDataProvider: EditDataProvider,
        parentStateDelegate: ParentStateDelegateForDialogStateViewAction,
        scheduleStateDelegate: ScheduleStateDelegateForViewAction,
        parentInstanceStateDelegate: ParentInstanceStateDelegateForViewAction,
        assignedToStateDelegate: AssignedToStateDelegateForViewAction,
        nameNoteStateDelegate: NameNoteStateDelegateForViewAction,
        noteStateDelegate: NoteStateDelegateForViewAction,
        imageDelegate: ImageDelegate,
        joinDelegate: JoinDelegate,
        derivedDataStateDelegate: DerivedDataStateDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        dialog: EditViewAction.Dialog,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processCameraGalleryOptionSelected(cameraGallerySelection: CameraGallerySelection): Pair<EditDataUpdate?, EditParams?>

    fun processCameraGallerySheetHidden(): DialogState

    fun processCameraResult(): DialogState

    fun processGalleryResult(uri: Uri): DialogState

    /**
     * Resumes a save that was paused, for example by a permission request or a join confirmation,
     * using the stored parameters.
     */
    fun continueSave(
        editDataProvider: EditDataProvider,
        joinDelegate: JoinDelegate,
        saveDelegateProvider: SaveDelegateProvider,
        saveParameters: EditViewModel.SaveParameters,
    ): Pair<EditDataUpdate?, EditParams?>

    fun processNewScheduleClicked(editDataProvider: EditDataProvider): DialogState

    /**
     * If joinPreviousIfPossible is true, the save may join the task with the previous one. The
     * Single emits the state to move to after saving.
     */
    fun save(
        editDataProvider: EditDataProvider,
        saveDelegateProvider: SaveDelegateProvider,
        joinPreviousIfPossible: Boolean,
    ): Single<EditState>

    /**
     * Called when saving instance state. The result must rebuild an equivalent state through
     * toState.
     */
    fun toSerializableState(): SerializableState

    /**
     * Default result for actions this state ignores: no data update and no params change.
     */
    fun noOp() = null to null
}
