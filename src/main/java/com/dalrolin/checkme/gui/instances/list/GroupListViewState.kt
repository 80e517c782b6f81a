/*
 * Loading, empty (with its text layout state) and tree-adapter-backed data are the three states a
 * group list can show.
 */
package com.dalrolin.checkme.gui.instances.list

import com.dalrolin.checkme.gui.widgets.EmptyTextLayout
import com.dalrolin.treeadapter.TreeViewAdapter

sealed interface GroupListViewState {

    object Progress : GroupListViewState

    data class Empty(val state: EmptyTextLayout.State) : GroupListViewState

    data class HasData(val treeViewAdapter: TreeViewAdapter) : GroupListViewState
}
