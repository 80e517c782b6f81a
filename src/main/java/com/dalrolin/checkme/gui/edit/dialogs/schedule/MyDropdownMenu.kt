/*
 * Shows a menu in a focusable popup only while expanded, with its items in a padded, scrolling
 * column on a card raised 8 dp. Each composition writes the expanded flag into one remembered
 * MagicState. That same state object is handed to every DropdownMenuPositionProvider built here,
 * so the provider and the menu share it across recompositions. MyDropdownMenuItem draws each
 * item's text through SpinnerItemContent.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

val menuVerticalMargin = 48.dp

/**
 * A dropdown menu placed by DropdownMenuPositionProvider under its anchor.
 */
@Composable
fun MyDropdownMenu(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Remembered, so each new position provider gets the same state object rather than a fresh
    // one.
    val magicState = remember { MagicState() }
    magicState.expanded = expanded

    if (expanded) {
        // The popup is only composed while expanded is true. The caller must set expanded to false
        // in onDismissRequest, or the menu stays open.
        Popup(
            popupPositionProvider = DropdownMenuPositionProvider(DpOffset(0.dp, 0.dp), LocalDensity.current, magicState),
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(focusable = true),
        ) {
            Card(elevation = 8.dp) {
                // verticalScroll lets a list taller than the popup scroll inside the card.
                Column(
                    modifier
                        .padding(vertical = 8.dp)
                        .verticalScroll(rememberScrollState()),
                    content = content,
                )
            }
        }
    }
}

@Composable
fun MyDropdownMenuItem(text: String, onClick: () -> Unit) = DropdownMenuItem(onClick) {
    with(SpinnerItemContent(text)) { Content() }
}
