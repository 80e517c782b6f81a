/*
 * Adapts a parent picker dialog state into the parent picker fragment's delegate. It exposes the
 * state's adapter data and initial scroll matcher, and forwards the fragment's view actions to the
 * activity's relay.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState

import io.reactivex.rxjava3.core.Observable

internal class DialogStateParentPickerDelegate(
        state: DialogState,
        private val activity: EditActivity,
) : ParentPickerFragment.Delegate {

    /**
     * The cast is unchecked, so any other dialog state throws ClassCastException when the delegate
     * is built.
     */
    private val picker = state as DialogState.ParentPicker

    override val adapterDataObservable = Observable.just(picker.adapterData)

    override val initialScrollMatcher = picker.initialScrollMatcher

    override fun onViewAction(viewAction: ParentPickerFragment.ViewAction) = activity.viewActionRelay.accept(
            EditViewAction.ParentPickerViewAction(viewAction),
    )
}
