/*
 * Wraps the record that keeps a task with no schedule or parent in a project, and reads the
 * project key and end time from the record's create object.
 */
package com.dalrolin.common.firebase.models.task

import com.dalrolin.common.firebase.records.noscheduleorparent.RootNoScheduleOrParentRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.ProjectKey

/**
 * Keeps a task with neither schedule nor parent in its project.
 */
class NoScheduleOrParent(private val noScheduleOrParentRecord: RootNoScheduleOrParentRecord) : TaskParentEntry {

    val projectKey get() = ProjectKey.fromJson(noScheduleOrParentRecord.createObject.projectKey)

    /**
     * A null end time means the entry is still in effect.
     */
    override val endExactTimeStamp get() = noScheduleOrParentRecord.createObject.endTime?.let { ExactTimeStamp.Local(it) }
}
