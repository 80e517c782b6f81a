/*
 * Adapts a SingleLineModelNode into row state and draws that state as one line of text that ends
 * in an ellipsis instead of wrapping.
 */
package com.dalrolin.checkme.gui.tree.delegates.singleline

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.tree.NodeDelegate

class SingleLineDelegate(private val modelNode: SingleLineModelNode) : NodeDelegate {

    companion object {

        @Composable
        fun Content(modifier: Modifier, state: State) {
            Text(
                text = state.text,
                modifier = modifier,
                color = colorResource(R.color.textPrimary),
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }

    /**
     * Each read of the getter copies the node's current text, so text changes show up on the next
     * read.
     */
    override val state get() = State(modelNode.text)

    data class State(val text: String)
}
