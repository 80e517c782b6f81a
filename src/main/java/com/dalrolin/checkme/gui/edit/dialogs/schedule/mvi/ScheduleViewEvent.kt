/*
 * Describes one-off requests from the schedule dialog logic for the view to open a picker; each
 * case carries the data that picker starts from.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import com.google.android.material.datepicker.MaterialDatePicker
import com.dalrolin.checkme.gui.dialogs.TimeDialogFragment
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.HourMinute

sealed interface ScheduleViewEvent {
    data class ShowDatePicker(val picker: MaterialDatePicker<Long>) : ScheduleViewEvent

    data class ShowOtherTimePicker(val hourMinute: HourMinute) : ScheduleViewEvent

    data class ShowCustomTimePicker(val customTimeDatas: List<TimeDialogFragment.CustomTimeData>) : ScheduleViewEvent

    data class ShowFromPicker(val date: Date) : ScheduleViewEvent

    /**
     * Unlike ShowFromPicker, this case carries a second date, min, next to the date the picker
     * starts on.
     */
    data class ShowUntilPicker(val date: Date, val min: Date) : ScheduleViewEvent
}
