package com.dalrolin.checkme.viewmodels

/**
 * Carries a value that may be null through Rx, which takes no nulls.
 */
data class NullableWrapper<T : Any>(val value: T? = null)
