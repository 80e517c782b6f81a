/*
 * Base for tree model nodes, building AbstractHolder.State: the ripple shows only when the
 * subclass leaves it enabled, the node isn't dragging, and no long press is active.
 */
package com.dalrolin.checkme.gui.tree

import com.dalrolin.treeadapter.ModelNode
import com.dalrolin.treeadapter.TreeNode

abstract class AbstractModelNode : ModelNode {

    abstract val treeNode: TreeNode
    abstract val indentation: Int
    protected open val disableRipple = false

    protected val abstractState get() = AbstractHolder.State(!disableRipple && !treeNode.dragging && !treeNode.treeViewAdapter.isLongPressing, indentation)
}
