/*
 * Callable wrapper that forwards a Placeholder to selectAll on the held collection.
 */
package com.dalrolin.treeadapter

internal class TreeNodeCollectionSelectAll(private val collection: TreeNodeCollection) :
        (TreeViewAdapter.Placeholder) -> Unit {
    override fun invoke(placeholder: TreeViewAdapter.Placeholder) = collection.selectAll(placeholder)
}
