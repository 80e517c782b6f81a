/*
 * Caches one NodeLocker per node id, creating it on the first lookup and returning that same
 * instance for later lookups of the same id.
 */
package com.dalrolin.treeadapter.locker

import com.dalrolin.treeadapter.TreeNode

class AdapterLocker {

    private val nodeLockers = mutableMapOf<Any, NodeLocker>()

    fun getNodeLocker(treeNode: TreeNode) = nodeLockers.getOrPut(treeNode.id) { NodeLocker() }
}
