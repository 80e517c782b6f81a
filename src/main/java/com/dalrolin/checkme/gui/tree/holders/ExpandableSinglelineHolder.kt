/*
 * Lays out one expandable tree row with single-line text and no thumbnail. Content hands the
 * modifier, state, isLast and onClick to ContentAndSeparator and fills its slot with the checkbox,
 * the text and the expand control, each drawn by a caller-supplied composable.
 */
package com.dalrolin.checkme.gui.tree.holders

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalrolin.checkme.databinding.RowListComposeBinding
import com.dalrolin.checkme.gui.tree.AbstractHolder
import com.dalrolin.checkme.gui.tree.delegates.expandable.ExpandableDelegate
import com.dalrolin.checkme.gui.tree.delegates.expandable.ExpandableDelegate.LayoutData
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate

class ExpandableSinglelineHolder(binding: RowListComposeBinding) : AbstractHolder(binding) {

    companion object {

        @Composable
        fun Content(
            modifier: Modifier,
            state: State,
            isLast: Boolean,
            onClick: () -> Unit,
            checkbox: @Composable () -> Unit,
            expand: @Composable (LayoutData, Modifier) -> Unit,
            text: @Composable (modifier: Modifier) -> Unit,
        ) = ContentAndSeparator(modifier, state, isLast, onClick) {
            checkbox()
            // The text is drawn directly, with no animation and no multiline state. It takes the
            // leftover space through weight(1f) and uses the same MultiLineDelegate padding as the
            // multiline row.
            text(Modifier.weight(1f).padding(MultiLineDelegate.paddingValues))
            // The expand control gets the layout data shared from ExpandableDelegate and a plain
            // Modifier, just as in the multiline row.
            expand(ExpandableDelegate.layoutData, Modifier)
        }
    }
}
