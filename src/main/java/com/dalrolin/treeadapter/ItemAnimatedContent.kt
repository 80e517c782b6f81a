/*
 * Composable that fills a box with the current background colour and places the tree item's
 * crossfade-and-scale content inside it.
 */
package com.dalrolin.treeadapter

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun AnimatedVisibilityScope.ItemAnimatedContent(
    backgroundColorState: State<Color>,
    treeItemState: TreeItemState,
    adapter: TreeViewAdapter,
) {
    // Reading backgroundColorState.value here makes this box recompose whenever the colour state
    // changes.
    Box(Modifier.background(backgroundColorState.value)) {
        CrossfadeAndScale(Modifier, treeItemState, ItemCrossfadeContent(adapter))
    }
}
