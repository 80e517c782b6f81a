/*
 * Defines the closed set of actions the edit screen can emit, from text edits and focus changes to
 * schedule, parent, image, assignment and toolbar events. Each concrete action implements one or
 * more marker interfaces, so a single type check can select every action of a category, and an
 * action listed under several markers matches each of them. The markers nest: Schedule,
 * ParentInstance, Parent and AssignedTo are all ParentSchedule, which is itself DerivedData, while
 * ParentPicker and ScheduleDialog are Dialog.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey

sealed interface EditViewAction {

    /**
     * Only ActivityCreated implements this marker, and it is also DerivedData.
     */
    sealed interface Internal : EditViewAction

    /**
     * Actions that will be derived based on the state.
     */
    sealed interface DerivedData : EditViewAction

    /**
     * UX-related actions used for updating focus.
     */
    sealed interface Focus : EditViewAction

    sealed interface Dialog : EditViewAction

    sealed interface ParentPicker : Dialog
    sealed interface ParentSchedule : DerivedData

    sealed interface ScheduleDialog : Dialog
    sealed interface Schedule : ParentSchedule
    sealed interface ParentInstance : ParentSchedule

    sealed interface Parent : ParentSchedule
    sealed interface AssignedTo : ParentSchedule

    sealed interface Image : DerivedData

    sealed interface NameNote : DerivedData

    /**
     * Its two toolbar objects therefore match both the Dialog and the NameNote categories, and
     * through NameNote also DerivedData.
     */
    sealed interface ToolbarSave : Dialog, NameNote


    data class ActivityCreated(val editParameters: EditParameters) : Internal, DerivedData


    data class NameChanged(val data: EditViewModel.TextFieldData) : NameNote

    data class NoteChanged(val noteData: EditViewModel.TextFieldData) : NameNote

    /**
     * This and BottomInsetChanged implement no marker, so only a check against EditViewAction
     * itself or their own class matches them.
     */
    data class NotePositionChanged(val noteBottom: Int) : EditViewAction

    data class BottomInsetChanged(val bottomInset: Int) : EditViewAction


    data class ScheduleClicked(val schedule: ScheduleDataWrapper) : Dialog, Focus
    data object NewScheduleClicked : Dialog, Focus

    data object RootFocused : Focus
    data object NameFocused : Focus
    data object NameIme : Focus
    data object NoteFocused : Focus


    /**
     * Besides belonging to the schedule dialog group, saving is also ParentSchedule and hence
     * DerivedData, unlike cancel and copy.
     */
    data object ScheduleDialogSaveClicked : ScheduleDialog, ParentSchedule
    data class ScheduleWrapper(val viewAction: ScheduleViewAction) : ScheduleDialog
    data object ScheduleBottomSheetCancel : ScheduleDialog
    data object ScheduleDialogCancelClicked : ScheduleDialog
    data object ScheduleDialogRemoveClicked : ScheduleDialog, Schedule
    data object ScheduleDialogCopyClicked : ScheduleDialog

    data class ScheduleRemoved(val schedule: ScheduleDataWrapper) : Schedule


    data class DiscardChangesViewAction(val viewAction: ConfirmDialogFragment.ViewAction) : Dialog

    data object BackPressed : Dialog


    /**
     * The parameter types split switch clicks: only SwitchType.Other reaches this action, while
     * SwitchType.Join needs JoinSwitchClicked, which is ParentSchedule and Focus rather than
     * Parent and ParentPicker.
     */
    data class SwitchClicked(val switchType: SwitchType.Other) : Parent, ParentPicker

    data class JoinSwitchClicked(val switchType: SwitchType.Join) : ParentSchedule, Focus

    data object NoteSwitchClicked : ParentSchedule, Focus


    data object ProjectRemoved : Parent


    data object TaskRemoved : ParentSchedule

    data class ParentTaskSetExternally(val taskKey: TaskKey) : ParentSchedule


    data object ProjectClicked : ParentPicker, Focus

    data object TaskClicked : ParentPicker, Focus


    data class ParentPickerViewAction(val viewAction: ParentPickerFragment.ViewAction) : ParentPicker, ParentSchedule


    data class ParentInstanceClicked(val parentInstanceKey: InstanceKey) : Dialog, Focus

    data class ParentInstanceRemoved(val schedule: ScheduleDataWrapperChild) : ParentInstance

    data object ParentInstancePickerDelete : Dialog, ParentInstance

    data object ParentInstancePickerCancel : Dialog

    /**
     * Carries only the Select case of the picker's view action, whereas ParentPickerViewAction
     * wraps any of them.
     */
    data class ParentInstancePickerSelect(val viewAction: ParentPickerFragment.ViewAction.Select) :
        Dialog,
        ParentSchedule


    data object PermissionsRequested : Dialog

    data object ImageClicked : Dialog, Focus


    data class CameraResult(val tookPhoto: Boolean) : Dialog, Image

    data object CameraGallerySheetHidden : Dialog

    data class CameraGalleryOptionSelected(val selection: CameraGallerySelection) : Dialog, Image

    /**
     * The uri is nullable, so a null uri is a valid value of this action.
     */
    data class GalleryResult(val uri: Uri?) : Dialog, Image


    data class ConfirmJoinViewAction(val viewAction: ConfirmDialogFragment.ViewAction) : Dialog

    data object AddToReminderClicked : Dialog, Focus


    data class AssignToSet(val userKeys: Set<UserKey>) : AssignedTo

    /**
     * Unlike AssignToSet and AssignToClicked, removal is ParentSchedule directly and not
     * AssignedTo, so a check for AssignedTo misses it.
     */
    data class AssignToRemoved(val userKey: UserKey) : ParentSchedule

    data object AssignToClicked : AssignedTo, Focus


    data object ToolbarOpenClicked : ToolbarSave

    data object ToolbarSaveClicked : ToolbarSave

    data object ToolbarBackClicked : Dialog
}
