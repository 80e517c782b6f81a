package com.dalrolin.checkme.gui.tasks

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate

// Renders multi-line task text through the shared delegate content.
internal val multiLineContent: @Composable (Modifier, MultiLineDelegate.State) -> Unit =
    { textModifier, multiline -> MultiLineDelegate.Content(textModifier, multiline) }
