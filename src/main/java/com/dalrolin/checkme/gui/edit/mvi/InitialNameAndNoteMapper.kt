package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.EditParameters

/**
 * A new parent's note always starts empty; any other new task starts with both empty.
 */
object InitialNameAndNoteMapper {

    /**
     * An existing task's name and note, else the name hint of a new parent, else nothing.
     */
    fun getInitialNameAndNote(editParameters: EditParameters, mainData: EditViewModel.MainData) =
        mainData.taskData?.let { it.name to it.note }
            ?: ((editParameters as? EditParameters.CreateParent)?.nameHint.orEmpty() to "")
}
