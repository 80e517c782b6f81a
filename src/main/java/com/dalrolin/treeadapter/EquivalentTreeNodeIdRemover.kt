/*
 * Removes this adapter's entry from TreeViewAdapter.equivalentTreeNodeIdPairs when the Compose
 * disposable effect holding it is disposed.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.DisposableEffectResult

internal class EquivalentTreeNodeIdRemover(private val treeViewAdapterId: Int) : DisposableEffectResult {
    override fun dispose() {
        TreeViewAdapter.equivalentTreeNodeIdPairs.remove(treeViewAdapterId)
    }
}
