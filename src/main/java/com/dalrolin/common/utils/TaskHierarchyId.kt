package com.dalrolin.common.utils

/**
 * Equality and hashing come from value alone, since this is a data class.
 */
data class TaskHierarchyId(val value: String) {

    // The raw value, as record paths use it.
    override fun toString() = value
}
