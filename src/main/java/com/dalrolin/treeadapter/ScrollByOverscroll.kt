/*
 * Scrolls the drag list's LazyListState by the overscroll amount in pixels, discarding the
 * distance actually consumed.
 */
package com.dalrolin.treeadapter

import androidx.compose.foundation.gestures.scrollBy
import com.dalrolin.treeadapter.drag.DragDropListState

suspend fun scrollByOverscroll(dragDropListState: DragDropListState, overscroll: Float) =
        dragDropListState.lazyListState.scrollBy(overscroll).let { }
