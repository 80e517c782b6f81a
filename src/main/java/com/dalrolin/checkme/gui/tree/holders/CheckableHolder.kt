/*
 * Lays out a checkable tree row in Compose: a checkbox and text block, then a thumbnail and an
 * expand control, all inside AbstractHolder's content-and-separator layout. Two nested
 * CrossfadeAndScale calls switch between row states. The outer one is keyed on the checkable state
 * alone. The inner text one is keyed on a TextCrossfadeKey.
 */
package com.dalrolin.checkme.gui.tree.holders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dalrolin.checkme.databinding.RowListComposeBinding
import com.dalrolin.checkme.gui.tree.AbstractHolder
import com.dalrolin.checkme.gui.tree.delegates.checkable.CheckableDelegate
import com.dalrolin.checkme.gui.tree.delegates.expandable.ExpandableDelegate
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate
import com.dalrolin.treeadapter.CrossfadeAndScale
import com.dalrolin.treeadapter.ForceDataClass

/**
 * Passes the compose row binding to AbstractHolder; the row layout itself is built by the
 * companion's Content.
 */
class CheckableHolder(
    binding: RowListComposeBinding
) : AbstractHolder(binding) {

    companion object {

        @Composable
        fun Content(
            modifier: Modifier,
            abstract: AbstractHolder.State,
            checkable: CheckableDelegate.State,
            multiline: MultiLineDelegate.State,
            separator: Boolean,
            onClick: () -> Unit,
            checkbox: @Composable (CheckableDelegate.State) -> Unit,
            thumbnail: @Composable (Modifier) -> Unit,
            expand: @Composable (ExpandableDelegate.LayoutData, Modifier) -> Unit,
            text: @Composable (Modifier, MultiLineDelegate.State) -> Unit,
        ) = AbstractHolder.ContentAndSeparator(
            modifier,
            abstract,
            separator,
            onClick,
        ) {
            // weight(1f) gives the checkbox and text the space that the thumbnail and expand slots
            // leave free.
            CrossfadeAndScale(
                checkable to multiline,
                { (checkable, _) -> checkable },
                Modifier.weight(1f),
            ) { checkableAndMultiline ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Reads the state handed in by the transition instead of the checkable
                    // parameter, so each transitioning copy draws its own state.
                    checkbox(checkableAndMultiline.first)

                    // A change that also alters checkable yields an equal key here, so this
                    // transition only reacts to multiline changes under an unchanged checkable
                    // state.
                    CrossfadeAndScale(
                        checkableAndMultiline,
                        { (checkable, multiline) -> TextCrossfadeKey(checkable, multiline) },
                        Modifier.weight(1f).padding(MultiLineDelegate.paddingValues),
                    ) { (_, multiline) ->
                        text(Modifier, multiline)
                    }
                }
            }

            thumbnail(Modifier)

            expand(ExpandableDelegate.layoutData, Modifier)
        }
    }

    private class TextCrossfadeKey(
        private val checkable: CheckableDelegate.State,
        private val multiline: MultiLineDelegate.State,
    ) : ForceDataClass {

        override fun equals(other: Any?): Boolean {
            // Comparing with any other type throws IllegalStateException.
            check(other is TextCrossfadeKey)

            // keys with different checkable states count as equal; only multiline is compared
            if (checkable != other.checkable) return true

            // For example, two keys with the same checkable state and multiline states m1 and m2
            // are equal only when m1 == m2.
            return multiline == other.multiline
        }

        /**
         * A constant hash stays consistent with this equals, which can call two keys equal even
         * when their multiline states differ.
         */
        override fun hashCode() = 0
    }
}
