/*
 * Scrolls so the note's bottom edge meets the visible box's bottom.
 */
package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState

suspend fun animateToNoteBottom(
    scrollState: ScrollState,
    scrollTrigger: EditActivity.ScrollTrigger,
    boxHeight: MutableIntState,
) {
    val relative =
        scrollTrigger.noteBottom - boxHeight.intValue

    // Example: noteBottom 900 minus box height 600 scrolls to 300; zero or less means no scroll.
    if (relative > 0) scrollState.animateScrollTo(relative)
}
