/*
 * Draws a tree row's expand or collapse arrow, or a blank spacer when the row cannot expand. The
 * delegate builds its State from the model node's treeNode. Content takes that State, a LayoutData
 * and an onClick callback from the caller, and turns them into either an icon or a spacer.
 */
package com.dalrolin.checkme.gui.tree.delegates.expandable

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalrolin.checkme.gui.tree.AbstractModelNode
import com.dalrolin.checkme.gui.tree.NodeDelegate
import com.dalrolin.checkme.gui.utils.noRippleClickable

class ExpandableDelegate(private val modelNode: AbstractModelNode) : NodeDelegate {

    companion object {

        /**
         * As a getter, this builds a new LayoutData on each read: 16dp padding at the start and
         * end, 8dp at the top and 7dp at the bottom.
         */
        val layoutData get() = LayoutData(PaddingValues(16.dp, 8.dp, 16.dp, 7.dp), 16.dp)

        @Composable
        fun Content(
            layoutData: LayoutData,
            modifier: Modifier,
            state: State,
            onClick: () -> Unit,
        ) {
            with(layoutData) {
                if (state.expandVisible) {
                    // When expanded, the arrow is turned by -180 degrees, and animateFloatAsState
                    // eases between the two angles whenever isExpanded changes.
                    val rotationZ by animateFloatAsState(if (state.isExpanded) -180f else 0f)

                    Icon(
                        Icons.Filled.ExpandMore,
                        null,
                        modifier.noRippleClickable(onClick).padding(paddingValues).width(36.dp)
                            .height(36.dp).rotate(rotationZ)
                    )
                } else {
                    // Fills the arrow's place with spacerWidth of empty width, which is 16dp in
                    // the default layoutData.
                    Spacer(modifier.width(spacerWidth))
                }
            }
        }
    }

    /**
     * State is rebuilt from treeNode on every read, so it always shows the node's current
     * expandVisible and isExpanded flags.
     */
    override val state get() = with(modelNode.treeNode) { State(expandVisible, isExpanded) }

    data class State(val expandVisible: Boolean, val isExpanded: Boolean)

    data class LayoutData(val paddingValues: PaddingValues, val spacerWidth: Dp)
}
