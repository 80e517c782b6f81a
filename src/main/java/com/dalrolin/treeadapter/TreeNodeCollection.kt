/*
 * Holds the top-level tree nodes and flattens them into the rows on screen. The nodes must be
 * assigned before any read, or SetNodesNotCalledException is thrown.
 */
package com.dalrolin.treeadapter

class TreeNodeCollection {

    private var treeNodes: List<TreeNode>? = null

    var nodes: List<TreeNode>
        get() = treeNodes ?: throw SetNodesNotCalledException()
        set(value) {
            treeNodes = value
        }

    val displayedNodes get() = nodes.flatMap { it.displayedNodes }

    /**
     * single throws unless exactly one displayed node has this id, so a node under a collapsed
     * parent can't be found.
     */
    fun getNodeById(id: TreeNode.Id) = displayedNodes.single { it.id == id }

    // selects what is shown; collapsed children stay as they are
    fun selectAll(placeholder: TreeViewAdapter.Placeholder) = displayedNodes.forEach { it.select(placeholder) }

    class SetNodesNotCalledException : InitializationException("TreeNodeCollection.nodes has not been set.")
}
