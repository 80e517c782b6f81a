/*
 * Parcelable holder of a task's non-child schedule wrappers and the users it is assigned to.
 */
package com.dalrolin.checkme.gui.edit

import android.os.Parcelable

import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.UserKey
import kotlinx.parcelize.Parcelize

@Parcelize
data class CompatParentScheduleState(
    val notChildSchedules: List<ScheduleDataWrapper>,
    val assignedTo: Set<UserKey> = setOf()
) : Parcelable {

    /**
     * Wraps one single schedule and leaves assignedTo empty by default.
     */
    constructor(scheduleData: ScheduleData.Single) : this(listOf(ScheduleDataWrapper.Single(scheduleData)))

    companion object {

        val empty by lazy { CompatParentScheduleState(listOf(), setOf()) }
    }
}
