package com.dalrolin.treeadapter

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.dalrolin.checkme.MyCrashlytics

private class RegisterAnimationKey(
        private val stateWrapper: TreeViewAdapter.StateWrapper,
        private val treeViewAdapterId: Int,
        private val currentKeys: MutableSet<AnimationId>,
        private val stateWrapperIndex: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = with(scope) {
        val animationId = stateWrapper.treeItemState.id.getAnimationId(treeViewAdapterId)

        // The key being present already means another item with the same animation id is still
        // composed.
        if (animationId in currentKeys) {
            val inEquivalents = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]
                    ?.let { animationId.treeNodeId in it.flatMap { (from, to) -> listOf(from, to) } }

            MyCrashlytics.log("Possible redraw for position $stateWrapperIndex;\n AnimationId: $animationId;\n Present in equivalent? $inEquivalents")
        }

        // Registered after the check, so the first item with an id is never logged.
        currentKeys.add(animationId)
        AnimationIdDisposable(currentKeys, animationId)
    }
}
