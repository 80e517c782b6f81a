package com.dalrolin.common.firebase.models.cache

/**
 * A value computed on first read and kept until invalidate(); its invalidatableManager tells the
 * caches built on it.
 */
class InvalidatableCache<T>(private val compute: () -> T) {

    val invalidatableManager = ClearableInvalidatableManager()

    private var holder: Holder<T>? = null

    /**
     * The holder lets a null value be cached; only a null holder means not yet computed.
     */
    val value: T get() = (holder ?: Holder(compute()).also { holder = it }).value

    fun invalidate() {
        holder = null

        // Dependents are told only after the value is dropped.
        invalidatableManager.invalidate()
    }

    private class Holder<T>(val value: T)
}
