/*
 * Draws one row of the dialog's tree in Compose: a clickable column holding an indented line of
 * text and an expand control, followed by an optional separator. The caller supplies the text and
 * expand content as composable lambdas, and Content hands them the state and layout values they
 * need.
 */
package com.dalrolin.checkme.gui.edit.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.accompanist.themeadapter.material.MdcTheme
import com.dalrolin.checkme.databinding.RowListComposeBinding
import com.dalrolin.checkme.gui.tree.AbstractHolder
import com.dalrolin.checkme.gui.tree.delegates.expandable.ExpandableDelegate
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate
import com.dalrolin.treeadapter.CrossfadeAndScale

class DialogNodeHolder(binding: RowListComposeBinding) : AbstractHolder(binding) {

    companion object {

        /**
         * One shared instance serves every row: 12.dp start and 24.dp end padding, plus the 24.dp
         * value as given.
         */
        private val layoutData = ExpandableDelegate.LayoutData(PaddingValues(start = 12.dp, end = 24.dp), 24.dp)

        @Composable
        fun Content(
                modifier: Modifier,
                abstract: AbstractHolder.State,
                multiline: MultiLineDelegate.State,
                separatorVisible: Boolean,
                onClick: () -> Unit,
                expand: @Composable (ExpandableDelegate.LayoutData, Modifier) -> Unit,
                text: @Composable (Modifier, MultiLineDelegate.State) -> Unit
        ) = MdcTheme {
            // Padding comes after the clickable modifier, so the 8.dp top gap is also part of the
            // click area.
            Column(
                    modifier.customizedClickable(abstract.showRipple, onClick).padding(top = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
            ) {
                // The two start paddings add up, so indentation 2 gives 24 + 2 × 48 = 120.dp of
                // inset.
                Row(
                        Modifier
                                .heightIn(min = 36.dp)
                                .padding(start = 24.dp)
                                .padding(start = 48.dp * abstract.indentation),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                ) {
                    // Weight 1f makes the text fill the leftover width, which keeps the expand
                    // control at the row's end.
                    CrossfadeAndScale(multiline, { it }, Modifier.weight(1f)) { multiLineParams ->
                        text(Modifier, multiLineParams)
                    }

                    expand(layoutData, Modifier)
                }

                // The separator sits 4.dp below the text row.
                Separator(separatorVisible, Modifier.padding(top = 4.dp))
            }
        }
    }
}
