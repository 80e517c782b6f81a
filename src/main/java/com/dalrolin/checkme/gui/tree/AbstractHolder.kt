/*
 * A RecyclerView holder whose row is a ComposeView, plus shared composables that draw tree rows.
 * ContentAndSeparator wraps the caller's content in MdcTheme and places it in an indented Row
 * inside a clickable Column, with a divider underneath. The ripple flag and indentation come from
 * State. The divider fades through an animated alpha instead of being removed, so it keeps its
 * space and the row height does not jump when it is shown or hidden.
 */
package com.dalrolin.checkme.gui.tree

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView

import com.google.accompanist.themeadapter.material.MdcTheme
import com.dalrolin.checkme.databinding.RowListComposeBinding

abstract class AbstractHolder(binding: RowListComposeBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Carries the row's look, whether a click shows a ripple and how many indentation levels to
     * inset the row, into ContentAndSeparator.
     */
    data class State(val showRipple: Boolean, val indentation: Int)

    val composeView: ComposeView = binding.rowListCompose

    companion object {

        @Composable
        fun ContentAndSeparator(
                modifier: Modifier,
                state: State,
                separatorVisible: Boolean,
                onClick: () -> Unit,
                content: @Composable RowScope.() -> Unit
        ) = MdcTheme {
            Column(
                    modifier.customizedClickable(state.showRipple, onClick),
                    Arrangement.Top,
                    Alignment.Start
            ) {
                Row(
                        Modifier.heightIn(min = 56.dp - 5.dp).padding(start = (48 * state.indentation).dp),
                        Arrangement.Start,
                        Alignment.CenterVertically
                ) {
                    content()
                }

                Separator(separatorVisible)
            }
        }

        // without a ripple, the click is handled with no indication
        fun Modifier.customizedClickable(showRipple: Boolean, onClick: () -> Unit): Modifier = composed {
            if (showRipple) {
                this.clickable(onClick = onClick)
            } else {
                // composed is needed because remember can only run inside a composition; it keeps
                // the interaction source stable across recompositions.
                this.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            }
        }

        @Composable
        fun Separator(separatorVisible: Boolean, modifier: Modifier = Modifier) = Divider(animateAlpha(modifier, separatorVisible))

        private fun animateAlpha(modifier: Modifier, visible: Boolean) = modifier.composed {
            // A change in visibility animates alpha between 1 and 0, and an invisible divider
            // still occupies its height.
            alpha(animateFloatAsState(if (visible) 1f else 0f).value)
        }
    }
}
