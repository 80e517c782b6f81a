/*
 * Stateless callback that forwards a click to the node's onClick.
 */
package com.dalrolin.treeadapter

internal object TreeNodeOnClick : (TreeNode) -> Unit {

    override fun invoke(treeNode: TreeNode) = treeNode.onClick()
}
