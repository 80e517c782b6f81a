package com.dalrolin.treeadapter

/**
 * A row's click, checkbox click or expand click, handed to the tree node with this id.
 */
sealed class ItemAction(val treeNodeId: TreeNode.Id, internal val callback: (TreeNode) -> Unit) {

    /**
     * Each kind carries its handler; the adapter finds the node by id and passes it in.
     */
    class Click(treeNodeId: TreeNode.Id) : ItemAction(treeNodeId, TreeNodeOnClick)

    class CheckClick(treeNodeId: TreeNode.Id) : ItemAction(treeNodeId, TreeNodeOnCheckClick)

    class ExpandClick(treeNodeId: TreeNode.Id) : ItemAction(treeNodeId, TreeNodeOnExpandClick)
}
