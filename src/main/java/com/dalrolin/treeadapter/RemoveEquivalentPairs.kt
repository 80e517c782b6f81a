package com.dalrolin.treeadapter

private class RemoveEquivalentPairs(
        private val treeViewAdapterId: Int,
        private val stateWrapper: TreeViewAdapter.StateWrapper,
) : () -> Unit {

    override fun invoke() {
        // Returns early when the adapter has no pairs or this item's id is in none of them.
        val id = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]?.let {
            if (stateWrapper.treeItemState.id !in it) return
            stateWrapper.treeItemState.id
        } ?: return

        // Drops every pair where the id is either side, so a pair goes once either of its nodes is
        // disposed.
        TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId] = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]!!.filterNot { (from, to) -> id == from || id == to }
    }
}
