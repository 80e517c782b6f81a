/*
 * Holds edit-screen state: the grouping flag, the two picker queries, with only the task one
 * nullable, and the parent task, which is Uninitialized, Loading or Loaded. Each Parent variant
 * maps to a CurrentParentSource for the view model.
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.CompatParentState

data class EditInternalState(
    val groupIntoProject: Boolean,
    val parentTaskPickerQuery: String?,
    val projectPickerQuery: String,
    val parent: Parent,
) {

    sealed interface Parent {

        // the current parent task's name, empty while there is none
        val name: String get() = ""

        fun toCurrentParentSource(): EditViewModel.CurrentParentSource

        data class Loaded(val parentState: CompatParentState) : Parent {

            /**
             * A Loaded parent with no task still yields an empty name through orEmpty.
             */
            override val name get() = parentState.task?.name.orEmpty()

            override fun toCurrentParentSource() = parentState.toCurrentParentSource()
        }

        data class Loading(val currentParentSource: EditViewModel.CurrentParentSource) : Parent {

            override fun toCurrentParentSource() = currentParentSource
        }

        object Uninitialized : Parent {

            /**
             * Uninitialized reports no parent source and keeps the default empty name.
             */
            override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.None
        }
    }
}
