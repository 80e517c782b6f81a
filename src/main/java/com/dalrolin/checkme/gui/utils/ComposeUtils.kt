/*
 * Adds a clickable modifier with a null indication, so clicks draw no ripple.
 */
package com.dalrolin.checkme.gui.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * A click with no ripple drawn.
 */
fun Modifier.noRippleClickable(onClick: () -> Unit) = composed {
    // Inside composed, remember keeps one MutableInteractionSource per use site across
    // recompositions.
    clickable(remember { MutableInteractionSource() }, null, onClick = onClick)
}
