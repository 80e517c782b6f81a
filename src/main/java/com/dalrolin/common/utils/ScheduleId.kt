/*
 * Inline string wrapper ordered by plain lexicographic comparison of its string.
 */
package com.dalrolin.common.utils

@JvmInline
value class ScheduleId(val value: String) : Comparable<ScheduleId> {

    override fun compareTo(other: ScheduleId) = value.compareTo(other.value)
}
