package com.dalrolin.common.firebase.models.cache

/**
 * invalidate() tells every registered cache once, then forgets them; they register again when they
 * recompute.
 */
class ClearableInvalidatableManager : InvalidatableManager {

    private val invalidatables = mutableListOf<() -> Unit>()

    override fun addInvalidatable(invalidate: () -> Unit) {
        invalidatables += invalidate
    }

    fun invalidate() {
        // Copied and cleared first, so a callback that registers again lands in the fresh list and
        // isn't lost.
        val current = invalidatables.toList()
        invalidatables.clear()

        current.forEach { it() }
    }
}
