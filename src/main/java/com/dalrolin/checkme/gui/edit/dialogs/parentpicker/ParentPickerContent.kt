/*
 * Holds the parent picker's body as a composable lambda value.
 */
package com.dalrolin.checkme.gui.edit.dialogs.parentpicker

import androidx.compose.ui.Modifier

import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate

/**
 * Passes the modifier and state through unchanged to the multi-line delegate's content.
 */
internal val parentPickerContent: @androidx.compose.runtime.Composable (Modifier, MultiLineDelegate.State) -> Unit = { modifier, multiLine ->
    MultiLineDelegate.Content(modifier, multiLine)
}
