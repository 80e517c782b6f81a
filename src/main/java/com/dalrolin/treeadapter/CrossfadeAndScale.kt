/*
 * Crossfades between content states and can animate the container height toward the height most
 * recently measured for the content. Until a height has been recorded, content is laid out without
 * a height bound. After that, the crossfade sits in a box whose height animates to the stored
 * value.
 */
package com.dalrolin.treeadapter

import androidx.compose.animation.Crossfade
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun <State : TreeItemState> CrossfadeAndScale(
    modifier: Modifier,
    targetState: State,
    content: @Composable (State) -> Unit,
) {
    // Delegates using the state's own crossfade key and scaling flag.
    CrossfadeAndScale(targetState, { it.crossfadeKey }, modifier, targetState.scaleCrossfade, content)
}

@Composable
fun <State> CrossfadeAndScale(
    targetState: State,
    crossfadeKey: (State) -> Any?,
    modifier: Modifier = Modifier,
    scaleCrossfade: Boolean = true,
    content: @Composable (State) -> Unit,
) {
    // Last measured content height, written by onSizeChanged inside the crossfade; null until the
    // first measurement.
    val targetHeight = remember { mutableStateOf(null as Dp?) }

    // Without scaling, or before any height is known, the caller's modifier goes straight to the
    // crossfade, and the height isn't animated.
    if (!scaleCrossfade || targetHeight.value == null)
        CrossfadeAndScaleContent(targetState, crossfadeKey, targetHeight, content, modifier)
    else {
        val heightDp = animateDpAsState(targetHeight.value!!)

        Box(modifier = modifier.height(heightDp.value), contentAlignment = Alignment.TopStart) {
            CrossfadeAndScaleContent(targetState, crossfadeKey, targetHeight, content)
        }
    }
}

@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun <State> CrossfadeAndScaleContent(
    targetState: State,
    crossfadeKey: (State) -> Any?,
    targetHeight: MutableState<Dp?>,
    content: @Composable (State) -> Unit,
    modifier: Modifier = Modifier,
) {
    val transition = updateTransition(targetState)
    val density = LocalDensity.current

    // Each child box lets its content measure past the parent's height bound, so it keeps its
    // natural height while the animated parent is smaller, and reports that height as the new
    // target.
    transition.Crossfade(modifier, contentKey = crossfadeKey, content = {
        Box(
            modifier = Modifier
                .wrapContentHeight(Alignment.Top, true)
                .onSizeChanged { targetHeight.value = with(density) { it.height.toDp() } },
            contentAlignment = Alignment.TopStart,
        ) { content(it) }

    })
}
