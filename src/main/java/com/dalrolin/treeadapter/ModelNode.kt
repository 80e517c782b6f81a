package com.dalrolin.treeadapter

/**
 * The app's side of a row: its id, the state it draws, and what a plain click on it does.
 */
interface ModelNode {

    val id: TreeNode.Id

    val state: TreeItemState

    // only selectable nodes take part in the action mode's selection
    val isSelectable: Boolean
        get() = false

    /**
     * Only called outside action mode; in action mode a click toggles selection instead.
     */
    fun onClick(treeNode: TreeNode)
}
