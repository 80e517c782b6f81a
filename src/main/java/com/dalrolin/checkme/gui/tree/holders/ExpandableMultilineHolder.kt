/*
 * Lays out one expandable tree row whose text can switch between multiline states with an
 * animation. Content hands the modifier, row state, isLast and onClick to ContentAndSeparator and
 * fills its slot, in order, with the checkbox, the animated text, the thumbnail and the expand
 * control, each drawn by a caller-supplied composable.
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
import com.dalrolin.treeadapter.CrossfadeAndScale

class ExpandableMultilineHolder(binding: RowListComposeBinding) : AbstractHolder(binding) {

    companion object {

        @Composable
        fun Content(
            modifier: Modifier,
            abstract: State,
            multiline: MultiLineDelegate.State,
            isLast: Boolean,
            onClick: () -> Unit,
            checkbox: @Composable () -> Unit,
            thumbnail: @Composable (Modifier) -> Unit,
            expand: @Composable (LayoutData, Modifier) -> Unit,
            text: @Composable (modifier: Modifier, multiLineState: MultiLineDelegate.State) -> Unit,
        ) = ContentAndSeparator(modifier, abstract, isLast, onClick) {
            checkbox()

            // The key selector { it } uses the whole multiline state as the key, so any change to
            // it starts a crossfade-and-scale. The text lambda gets targetState rather than the
            // outer multiline, so each copy on screen during the animation draws with its own
            // state.
            CrossfadeAndScale(
                multiline,
                { it },
                Modifier
                    .weight(1f)
                    .padding(MultiLineDelegate.paddingValues),
            ) { targetState ->
                text(Modifier, targetState)
            }

            thumbnail(Modifier)

            expand(ExpandableDelegate.layoutData, Modifier)
        }
    }
}
