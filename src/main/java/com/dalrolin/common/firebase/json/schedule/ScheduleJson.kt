/*
 * Shared schedule JSON contract: read-only start time and offset, nullable writable end values,
 * plus note and projectKey.
 */
package com.dalrolin.common.firebase.json.schedule

interface ScheduleJson : AssignedToJson {

    val startTime: Long

    var endTime: Long?

    val startTimeOffset: Double

    var endTimeOffset: Double?

    val time: String?

    var note: Boolean

    var projectKey: String
}
