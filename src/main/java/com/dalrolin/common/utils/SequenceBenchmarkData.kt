/*
 * Mutable pair of Long counters, both starting at zero by default.
 */
package com.dalrolin.common.utils

data class SequenceBenchmarkData(var hasNext: Long = 0, var next: Long = 0)
