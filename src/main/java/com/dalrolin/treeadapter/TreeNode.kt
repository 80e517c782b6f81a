package com.dalrolin.treeadapter

import android.os.Parcelable

class TreeNode(
    val modelNode: ModelNode,
    val treeViewAdapter: TreeViewAdapter,
    isExpanded: Boolean = false,
    isSelected: Boolean = false,
) {

    val id get() = modelNode.id

    var isExpanded = isExpanded
        private set

    var isSelected = isSelected
        private set

    // no model node in this program takes a drop, so no row is ever lifted for dragging
    val dragging = false

    private var childTreeNodes: List<TreeNode>? = null

    /**
     * Throws until setChildTreeNodes runs, including through expandVisible and through
     * displayedNodes of an expanded node.
     */
    private val children get() = childTreeNodes ?: throw SetChildTreeNodesNotCalledException()

    val expandVisible get() = children.isNotEmpty()

    /**
     * This node, then, when expanded, its children's displayed nodes; kept for the length of one
     * adapter update by the adapter's locker.
     */
    val displayedNodes: List<TreeNode>
        get() = treeViewAdapter.locker
            ?.getNodeLocker(this)
            ?.let { it.displayedNodes ?: getCurrentDisplayedNodes().also { nodes -> it.displayedNodes = nodes } }
            ?: getCurrentDisplayedNodes()

    /**
     * Example: expanded A with a collapsed child B and a child C gives [A, B, C]; B's own children
     * are left out.
     */
    private fun getCurrentDisplayedNodes() = listOf(this) + if (isExpanded) children.flatMap { it.displayedNodes } else emptyList()

    fun setChildTreeNodes(childTreeNodes: List<TreeNode>) {
        this.childTreeNodes = childTreeNodes
    }

    /**
     * The flip runs inside updateDisplayedNodes, so the rows are rebuilt right after it.
     */
    fun onExpandClick() = treeViewAdapter.updateDisplayedNodes { isExpanded = !isExpanded }

    // in action mode a click selects, otherwise the model handles it
    fun onClick() {
        if (treeViewAdapter.treeModelAdapter.getHasActionMode())
            toggleSelected()
        else
            modelNode.onClick(this)
    }

    fun onCheckClick() = toggleSelected()

    fun tryStartDrag() = false

    private fun toggleSelected() {
        // Non-selectable nodes ignore both checkbox clicks and action-mode clicks.
        if (!modelNode.isSelectable) return

        treeViewAdapter.updateDisplayedNodes {
            isSelected = !isSelected

            if (isSelected)
                treeViewAdapter.treeModelAdapter.incrementSelected(it)
            else
                treeViewAdapter.treeModelAdapter.decrementSelected(it)
        }
    }

    internal fun select(placeholder: TreeViewAdapter.Placeholder) {
        // Unlike toggleSelected, this never deselects and never rebuilds rows; it counts against
        // the caller's placeholder.
        if (!modelNode.isSelectable || isSelected) return

        isSelected = true
        treeViewAdapter.treeModelAdapter.incrementSelected(placeholder)
    }

    abstract class Id : Parcelable {

        /**
         * Ties the key to one adapter's id; the adapter uses the result as the list key.
         */
        fun getAnimationId(treeViewAdapterId: Int) = AnimationId(treeViewAdapterId, this)
    }

    class SetChildTreeNodesNotCalledException : InitializationException("TreeNode.setChildTreeNodes() has not been called.")
}
