/*
 * Holds the list of displayed nodes, which stays null until something assigns it.
 */
package com.dalrolin.treeadapter.locker

import com.dalrolin.treeadapter.TreeNode

class NodeLocker {
    var displayedNodes: List<TreeNode>? = null
}
