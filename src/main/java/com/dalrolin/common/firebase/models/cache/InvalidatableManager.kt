package com.dalrolin.common.firebase.models.cache

/**
 * Something whose change makes cached values stale; a cache registers to be told once.
 */
interface InvalidatableManager {

    /**
     * Callers register again each time they recompute.
     */
    fun addInvalidatable(invalidate: () -> Unit)
}
