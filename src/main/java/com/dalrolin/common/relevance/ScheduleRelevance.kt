/*
 * Pairs a schedule with a flag that only goes from false to true.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.schedule.Schedule

class ScheduleRelevance(val schedule: Schedule) {

    var relevant = false
        private set

    fun setRelevant() {
        relevant = true
    }
}
