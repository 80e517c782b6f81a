/*
 * A non-selectable tree row that draws an optional centered progress indicator above a spacer that
 * is either 0 or 150 dp tall. Both choices come from the two flags in the crossfade key, and
 * Content reads them on each composition. Every instance shares one Id, so two PaddingStates
 * differ only by that key.
 */
package com.dalrolin.checkme.gui.tree

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrolin.checkme.gui.widgets.Progress
import com.dalrolin.treeadapter.CrossfadeKey
import com.dalrolin.treeadapter.ItemAction
import com.dalrolin.treeadapter.TreeNode
import com.dalrolin.treeadapter.TreeViewAdapter
import kotlinx.parcelize.Parcelize

data class PaddingState(
        override val crossfadeKey: Crossfade,
) : TreeViewAdapter.InternalTreeItemState {

    /**
     * Wraps the two flags into a Crossfade, so callers never build the key themselves.
     */
    constructor(showProgress: Boolean, hideProgressPadding: Boolean) : this(Crossfade(showProgress, hideProgressPadding))

    /**
     * One shared Id for every PaddingState, so only crossfadeKey distinguishes two states.
     */
    override val id = Id.instance

    override val holderType = HolderType.PADDING

    override val selected = false

    @Composable
    override fun Content(modifier: Modifier, onItemAction: (ItemAction) -> Unit) {
        // The spacer is always emitted; hideProgressPadding only changes its height, for example
        // true gives 0.dp and false gives 150.dp.
        val padding = if (crossfadeKey.hideProgressPadding) {
            0.dp
        } else {
            150.dp
        }

        Column(
                modifier = modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // Centered on its own even though the column aligns children to the start; it sits
            // above the spacer.
            if (crossfadeKey.showProgress)
                Progress(Modifier.align(Alignment.CenterHorizontally))

            Spacer(Modifier.height(padding))
        }
    }

    @Parcelize
    data class Id(
            private val x: Int = 0
    ) : TreeNode.Id() {

        companion object {

            /**
             * x defaults to 0, so any Id() compares equal to this instance.
             */
            val instance = Id()
        }
    }

    data class Crossfade(
            val showProgress: Boolean,
            val hideProgressPadding: Boolean,
    ) : CrossfadeKey
}
