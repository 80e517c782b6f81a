/*
 * Get-or-create helpers for relevance maps: each looks up the object's key and, on a miss, builds
 * a new relevance and stores it by casting the read-only Map to MutableMap, so the map passed in
 * must really be mutable.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ScheduleKey

fun Map<InstanceKey, InstanceRelevance>.getOrPut(instance: Instance): InstanceRelevance {
    val instanceKey = instance.instanceKey

    return this[instanceKey] ?: InstanceRelevance(instance).also {
        (this as MutableMap)[instanceKey] = it
    }
}

fun Map<ScheduleKey, ScheduleRelevance>.getOrPut(schedule: Schedule): ScheduleRelevance {
    val key = schedule.key

    return this[key] ?: ScheduleRelevance(schedule).also {
        (this as MutableMap)[key] = it
    }
}
