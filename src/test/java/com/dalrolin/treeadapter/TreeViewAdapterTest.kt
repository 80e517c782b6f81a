/*
 * Drives TreeViewAdapter over a two-level tree of stub nodes. The Adapter subclass counts
 * selections through its increment and decrement callbacks and reports action mode while the count
 * is positive. TreeViewAdapter uses that to decide whether a click reaches the node or toggles its
 * selection. ItemActions address nodes by their Id. Tests check expanding and collapsing, the
 * animation-clearing state, checking, clicking and select all.
 */
package com.dalrolin.treeadapter

import android.os.Parcel
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalrolin.checkme.gui.tree.BaseAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TreeViewAdapterTest {

    /**
     * The selection count moves only through these callbacks; action mode lasts as long as it is
     * above zero.
     */
    private class Adapter : BaseAdapter() {

        /**
         * Set in init, before the collection is given to treeViewAdapter.
         */
        public override lateinit var treeNodeCollection: TreeNodeCollection

        var selected = 0

        override fun decrementSelected(placeholder: TreeViewAdapter.Placeholder) {
            selected--
        }

        override fun incrementSelected(placeholder: TreeViewAdapter.Placeholder, animated: Boolean) {
            selected++
        }

        override fun getHasActionMode() = selected > 0
    }

    /**
     * One crossfade key shared by every node's state.
     */
    private data object Key : CrossfadeKey

    /**
     * A data class, so two Ids with the same name are equal; the name is the only thing written to
     * a Parcel.
     */
    private data class Id(val name: String) : TreeNode.Id() {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    }

    /**
     * Each Node owns its TreeNode, counts the clicks that reach it, and takes its selectability
     * from the constructor.
     */
    private class Node(name: String, override val isSelectable: Boolean, treeViewAdapter: TreeViewAdapter) : ModelNode {

        override val id = Id(name)

        val treeNode = TreeNode(this, treeViewAdapter)

        var clicks = 0

        /**
         * Built anew on every read, so selected always reflects the TreeNode's current selection.
         */
        override val state
            get() = object : TreeItemState {
                override val crossfadeKey = Key
                override val id = this@Node.id
                override val holderType = 0
                override val selected = treeNode.isSelected

                @Composable
                override fun Content(modifier: Modifier, onItemAction: (ItemAction) -> Unit) = Unit
            }

        override fun onClick(treeNode: TreeNode) {
            clicks++
        }
    }

    private val adapter = Adapter()
    private val treeViewAdapter = TreeViewAdapter(adapter, true)

    // a (selectable) with children a1 (selectable) and a2, then b
    private val a = Node("a", true, treeViewAdapter)
    private val a1 = Node("a1", true, treeViewAdapter)
    private val a2 = Node("a2", false, treeViewAdapter)
    private val b = Node("b", false, treeViewAdapter)

    /**
     * The leaves get empty child lists, so only a has anything to expand.
     */
    init {
        a.treeNode.setChildTreeNodes(listOf(a1.treeNode, a2.treeNode))
        listOf(a1, a2, b).forEach { it.treeNode.setChildTreeNodes(emptyList()) }

        // One collection, holding the top-level nodes a and b, serves both adapters.
        adapter.treeNodeCollection = TreeNodeCollection().apply { nodes = listOf(a.treeNode, b.treeNode) }
        treeViewAdapter.setTreeNodeCollection(adapter.treeNodeCollection)
    }

    /**
     * The displayed nodes' names, in display order.
     */
    private fun displayed() = treeViewAdapter.treeNodeCollection.displayedNodes.map { (it.id as Id).name }

    @Test
    fun expandShowsTheChildrenAnimatedAndCollapseHidesThem() {
        // At the start only the top level is shown; a has children, so its expand control is
        // visible, and b has none, so its control is not.
        assertEquals(listOf("a", "b"), displayed())
        assertTrue(a.treeNode.expandVisible)
        assertFalse(b.treeNode.expandVisible)
        assertEquals(TreeViewAdapter.ClearAnimationState.Cleared, treeViewAdapter.clearAnimationState)

        treeViewAdapter.onItemAction(ItemAction.ExpandClick(a.id))
        assertEquals(listOf("a", "a1", "a2", "b"), displayed())
        // rows: the scroll fix, a, a1, a2, b, the padding; only the children are new
        assertEquals(
            TreeViewAdapter.ClearAnimationState.Waiting(setOf(0, 1, 4, 5), setOf(2, 3)),
            treeViewAdapter.clearAnimationState,
        )

        // A second ExpandClick on the same node collapses it, and nothing is left waiting to
        // animate.
        treeViewAdapter.onItemAction(ItemAction.ExpandClick(a.id))
        assertEquals(listOf("a", "b"), displayed())
        assertEquals(TreeViewAdapter.ClearAnimationState.Cleared, treeViewAdapter.clearAnimationState)
    }

    @Test
    fun selectionCountsSelectableNodesAndClicksSelectOnlyInActionMode() {
        // Nothing is selected, so there is no action mode and the click reaches the model.
        treeViewAdapter.onItemAction(ItemAction.Click(a.id))
        assertEquals(1, a.clicks)

        // Checking b does nothing because it is not selectable; checking a selects it and raises
        // the count to 1.
        treeViewAdapter.onItemAction(ItemAction.CheckClick(b.id))
        treeViewAdapter.onItemAction(ItemAction.CheckClick(a.id))
        assertFalse(b.treeNode.isSelected)
        assertTrue(a.state.selected)
        assertEquals(1, adapter.selected)

        // in action mode a click toggles the selection instead of reaching the model
        treeViewAdapter.onItemAction(ItemAction.Click(a.id))
        // The click count stays at 1: in action mode the click never reaches the node.
        assertEquals(1, a.clicks)
        assertFalse(a.treeNode.isSelected)
        assertEquals(0, adapter.selected)

        // select all takes the displayed selectable nodes
        treeViewAdapter.onItemAction(ItemAction.ExpandClick(a.id))
        treeViewAdapter.onItemAction(ItemAction.CheckClick(a1.id))
        treeViewAdapter.selectAll()
        assertEquals(listOf(true, true, false, false), listOf(a, a1, a2, b).map { it.treeNode.isSelected })
        // The count is 2, not 3: a1 was already selected, so select all adds only a.
        assertEquals(2, adapter.selected)
    }
}
