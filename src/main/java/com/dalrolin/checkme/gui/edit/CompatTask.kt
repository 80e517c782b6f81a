/*
 * Immutable task snapshot holding name, keys, flags and data for clearing its parent.
 */
package com.dalrolin.checkme.gui.edit

import arrow.core.Tuple4

import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey

data class CompatTask(
    val name: String,
    val taskKey: TaskKey,
    val hasMultipleInstances: Boolean?,
    val clearParentTaskData: Tuple4<CompatProject?, List<ScheduleDataWrapper>, Set<UserKey>, List<ScheduleDataWrapperChild>>?,
    val topLevelTaskIsSingleSchedule: Boolean,
    val projectKey: ProjectKey<*>
)
