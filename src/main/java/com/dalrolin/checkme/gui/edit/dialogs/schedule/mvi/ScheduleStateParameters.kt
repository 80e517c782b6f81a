/*
 * Bundles the prior schedule, null when absent, with custom time data keyed by custom time key.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.CustomTimeKey

data class ScheduleStateParameters(
        val oldSchedule: ScheduleDataWrapper?,
        val customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>
)
