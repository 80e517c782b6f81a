/*
 * Base action-mode callback for tree adapters; subclasses supply their node collection and may
 * pair old ids with equivalent new ones, which by default yields no pairs.
 */
package com.dalrolin.checkme.gui.tree

import com.dalrolin.treeadapter.ActionModeCallback
import com.dalrolin.treeadapter.TreeNode
import com.dalrolin.treeadapter.TreeNodeCollection

abstract class BaseAdapter : ActionModeCallback {

    protected abstract val treeNodeCollection: TreeNodeCollection

    open fun getEquivalentTreeIds(oldIds: Collection<TreeNode.Id>, newIds: List<TreeNode.Id>) = emptyList<Pair<TreeNode.Id, TreeNode.Id>>()
}
