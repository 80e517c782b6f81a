/*
 * Pairs a child schedule's data with its parent instance's name and date-time as a Parcelable; it
 * is built from a schedule group and rendered as text using custom time data.
 */
package com.dalrolin.checkme.gui.edit

import android.os.Parcelable
import com.dalrolin.checkme.domainmodel.ScheduleText
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.ScheduleDataChild
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScheduleDataWrapperChild(
        val scheduleData: ScheduleDataChild,
        val parentInstanceName: String,
        val parentInstanceDateTimePair: DateTimePair,
) : Parcelable {

    /**
     * The text uses only the parent's name and date-time, not scheduleData; each time pair is
     * resolved by the shared callback against the given custom times.
     */
    fun getText(customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>): String {
        return ScheduleText.Child.getScheduleText(
                parentInstanceName,
                parentInstanceDateTimePair,
        ) { ScheduleDataWrapper.timePairCallback(it, customTimeDatas) }
    }

    companion object {

        /**
         * The stored date-time is the group's top-level instance date-time, converted to a pair.
         */
        fun fromScheduleGroup(scheduleGroup: ScheduleGroupChild) = ScheduleDataWrapperChild(
                scheduleGroup.scheduleData,
                scheduleGroup.parentInstance.name,
                scheduleGroup.topLevelInstanceDateTime.toDateTimePair(),
        )
    }
}
