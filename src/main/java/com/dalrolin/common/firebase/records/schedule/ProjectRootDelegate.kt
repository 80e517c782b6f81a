package com.dalrolin.common.firebase.records.schedule

import com.dalrolin.common.firebase.json.schedule.ScheduleJson
import com.dalrolin.common.utils.ProjectKey

/**
 * The project that a root task's schedule puts the task in.
 */
class ProjectRootDelegate(private val scheduleJson: ScheduleJson) {

    /**
     * The key is parsed again on each read, and a value with no known prefix throws.
     */
    val projectKey get() = ProjectKey.fromJson(scheduleJson.projectKey)
}
