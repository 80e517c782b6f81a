/*
 * Serves as the edit screen's parent instance picker delegate. It keeps the picker page on the
 * activity and turns most fragment view actions into edit view actions on the activity's relay.
 * Search and progress go to inherited handlers.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstancePickerDelegate
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment.ViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.common.utils.TaskKey

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class ParentInstancePickerDelegateImpl(
    private val activity: EditActivity,
    disposable: CompositeDisposable,
    model: ParentInstanceViewModel,
    selectedTaskKeys: Set<TaskKey>,
) : ParentInstancePickerDelegate(disposable, model, selectedTaskKeys) {

    /**
     * Delegates to the activity's parentPickerPage property, so every read and write goes straight
     * to it.
     */
    override var page by activity::parentPickerPage

    override fun onViewAction(viewAction: ViewAction) {
        // New and GroupByProjectClicked are rejected with UnsupportedOperationException instead of
        // being forwarded.
        when (viewAction) {
            is ViewAction.Select -> activity.viewActionRelay.accept(
                EditViewAction.ParentInstancePickerSelect(viewAction)
            )

            ViewAction.Delete -> activity.viewActionRelay.accept(EditViewAction.ParentInstancePickerDelete)

            is ViewAction.New -> throw UnsupportedOperationException()

            ViewAction.Cancel -> activity.viewActionRelay.accept(EditViewAction.ParentInstancePickerCancel)

            is ViewAction.Search -> onSearch(viewAction.query)

            // ProgressShown goes to the inherited onPaddingShown and not to the relay.
            ViewAction.ProgressShown -> onPaddingShown()

            ViewAction.GroupByProjectClicked -> throw UnsupportedOperationException()
        }
    }
}
