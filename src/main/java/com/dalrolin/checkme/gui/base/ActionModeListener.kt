/*
 * Callbacks for when an appcompat ActionMode starts and when it ends.
 */
package com.dalrolin.checkme.gui.base

import androidx.appcompat.view.ActionMode

interface ActionModeListener {

    fun onCreateActionMode(actionMode: ActionMode)

    fun onDestroyActionMode()
}
