package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.CompatParentState

data class EditInternalState(
    val groupIntoProject: Boolean,
    val parentTaskPickerQuery: String?,
    val projectPickerQuery: String,
    val parent: Parent,
) {

    /**
     * Parent is Uninitialized before any source is known, Loading while a parent source resolves,
     * and Loaded once its state is available.
     */
    sealed interface Parent {

        data class Loaded(val parentState: CompatParentState) : Parent

        data class Loading(val currentParentSource: EditViewModel.CurrentParentSource) : Parent

        object Uninitialized : Parent
    }
}
