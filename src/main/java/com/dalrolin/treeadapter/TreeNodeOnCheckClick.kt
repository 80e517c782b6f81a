/*
 * Stateless callback that forwards a check click to the node's onCheckClick.
 */
package com.dalrolin.treeadapter

internal object TreeNodeOnCheckClick : (TreeNode) -> Unit {

    override fun invoke(treeNode: TreeNode) = treeNode.onCheckClick()
}
