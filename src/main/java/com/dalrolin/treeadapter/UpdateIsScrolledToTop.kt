/*
 * Copies the current scrolled-to-top flag into a copy of the adapter's compose state.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.State

fun updateIsScrolledToTop(adapter: TreeViewAdapter, isScrolledToTop: State<Boolean>) =
        adapter.updateComposeState { it.copy(isScrolledToTop = isScrolledToTop.value) }
