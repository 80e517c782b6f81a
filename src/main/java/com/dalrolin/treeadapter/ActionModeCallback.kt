/*
 * Receives selection count changes per placeholder and reports whether an action mode is active.
 */
package com.dalrolin.treeadapter

interface ActionModeCallback {
    fun decrementSelected(placeholder: TreeViewAdapter.Placeholder)
    fun incrementSelected(placeholder: TreeViewAdapter.Placeholder, animated: Boolean = false)
    fun getHasActionMode(): Boolean
}
