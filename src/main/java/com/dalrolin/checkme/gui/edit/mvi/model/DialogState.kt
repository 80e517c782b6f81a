/*
 * Models, as a closed set, which dialog the edit screen shows, if any. Cases with no settings are
 * objects, while the others carry the flags or nested state their dialog renders from.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewState

sealed interface DialogState {

    object None : DialogState

    object DiscardChanges : DialogState

    data class ParentInstance(val showRemove: Boolean) : DialogState

    object ConfirmJoin : DialogState

    data class CameraGallery(val showRemove: Boolean) : DialogState

    data class Schedule(val scheduleViewState: ScheduleViewState) : DialogState

    /**
     * Both the delete label and the initial scroll matcher are optional, so callers must handle
     * null.
     */
    data class ParentPicker(
        val showDelete: Boolean,
        val showAdd: Boolean,
        val deleteText: Int?,
        val adapterData: ParentPickerFragment.AdapterData,
        val initialScrollMatcher: ParentPickerFragment.Delegate.InitialScrollMatcher?,
    ) : DialogState
}
