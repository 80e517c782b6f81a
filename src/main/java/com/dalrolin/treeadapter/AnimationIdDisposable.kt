package com.dalrolin.treeadapter

import androidx.compose.runtime.DisposableEffectResult

private class AnimationIdDisposable(
        private val currentKeys: MutableSet<AnimationId>,
        private val animationId: AnimationId,
) : DisposableEffectResult {

    /**
     * Removing the key lets the same item register again without being logged as a redraw.
     */
    override fun dispose() {
        currentKeys.remove(animationId)
    }
}
