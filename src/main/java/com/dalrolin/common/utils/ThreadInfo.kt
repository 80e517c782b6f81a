/*
 * Immutable pair of a thread's numeric id and its name.
 */
package com.dalrolin.common.utils

data class ThreadInfo(val id: Long, val name: String)
