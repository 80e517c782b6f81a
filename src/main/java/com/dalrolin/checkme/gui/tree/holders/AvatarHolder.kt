/*
 * Lays out a tree row with a circular avatar slot followed by a text slot, inside
 * ContentAndSeparator, which also receives the state, the separator flag and the click handler.
 * Callers pass both slots as composables that receive a prepared Modifier, so sizing, clipping and
 * spacing are set here while the drawn content comes from the caller.
 */
package com.dalrolin.checkme.gui.tree.holders

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.dalrolin.checkme.databinding.RowListComposeBinding
import com.dalrolin.checkme.gui.tree.AbstractHolder

class AvatarHolder(binding: RowListComposeBinding) : AbstractHolder(binding) {

    companion object {

        private val paddingValues = PaddingValues(start = 0.dp, top = 8.dp, end = 16.dp, bottom = 7.dp)

        @Composable
        fun Content(
            modifier: Modifier,
            state: State,
            separator: Boolean,
            onClick: () -> Unit,
            text: @Composable (Modifier) -> Unit,
            avatar: @Composable (Modifier) -> Unit
        ) {
            ContentAndSeparator(modifier, state, separator, onClick) {
                // The padding comes before size, so the avatar takes 72dp of width (16 + 40 + 16),
                // while the clip cuts only the inner 40dp to a circle.
                avatar(Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 7.dp)
                    .size(40.dp)
                    .clip(CircleShape))

                // weight(1f) gives the text the space the avatar leaves, and its zero start
                // padding relies on the avatar's 16dp end padding for the gap.
                text(Modifier.weight(1f).padding(paddingValues))
            }
        }
    }
}
