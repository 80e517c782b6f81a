/*
 * Draws a row's name at 16 sp, then each detail below it at 14 sp with medium alpha. Each detail
 * is held to one line and cut with an ellipsis. State carries the name and the details, which
 * default to none.
 */
package com.dalrolin.checkme.gui.tree.delegates.multiline

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A row's text: the name, then one line for each detail.
 */
class MultiLineDelegate {

    companion object {

        /**
         * Bottom padding is 7 dp against 8 dp on top; start padding is 16 dp and there is no end
         * padding.
         */
        val paddingValues = PaddingValues(start = 16.dp, top = 8.dp, bottom = 7.dp)

        @Composable
        fun Content(modifier: Modifier, state: State) {
            Column(modifier) {
                // The name sets no maxLines, so a long name wraps, unlike the details.
                Text(text = state.name, color = MaterialTheme.colors.onSurface, fontSize = 16.sp)

                // An empty details list draws the name alone.
                state.details.forEach {
                    Text(
                        text = it,
                        color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }

    data class State(val name: String, val details: List<String> = emptyList())
}
