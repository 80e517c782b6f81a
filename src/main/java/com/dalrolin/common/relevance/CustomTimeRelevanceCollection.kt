/*
 * Hands out one relevance flag per custom time key, created on first request, and reports the keys
 * whose flag was set.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.utils.CustomTimeKey

/**
 * The custom times that relevant schedules use.
 */
class CustomTimeRelevanceCollection {

    private val relevances = mutableMapOf<CustomTimeKey, CustomTimeRelevance>()

    val relevantCustomTimeKeys get() = relevances.filterValues { it.relevant }.keys

    /**
     * getOrPut makes repeated calls for a key share one flag, so a key marked once stays in
     * relevantCustomTimeKeys.
     */
    fun getRelevance(customTimeKey: CustomTimeKey) = relevances.getOrPut(customTimeKey) { CustomTimeRelevance() }

    class CustomTimeRelevance {

        var relevant = false
            private set

        fun setRelevant() {
            relevant = true
        }
    }
}
