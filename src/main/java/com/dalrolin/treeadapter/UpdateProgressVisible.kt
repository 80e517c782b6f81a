/*
 * Copies the current progress visibility flag into a copy of the adapter's compose state.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.State

fun updateProgressVisible(adapter: TreeViewAdapter, progressVisible: State<Boolean>) {
    adapter.updateComposeState { it.copy(progressVisible = progressVisible.value) }
}
