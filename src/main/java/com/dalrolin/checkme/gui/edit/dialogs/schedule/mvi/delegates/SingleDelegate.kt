/*
 * Drives the schedule dialog for a one-time entry: it opens a date picker seeded with the stored
 * date, lists custom times in order of their value on that date's weekday, and builds the view
 * state. Validation depends on how the stored date compares to today, so the time is checked only
 * when the date is today.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.dialogs.newMaterialDatePicker
import com.dalrolin.checkme.gui.dialogs.TimeDialogFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.utils.time.getDisplayText
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.HourMinute

data class SingleDelegate(override val scheduleDialogData: ScheduleDialogData) : Delegate() {

    init {
        // Construction throws IllegalStateException unless the data is of SINGLE type.
        check(scheduleDialogData.scheduleType == ScheduleDialogData.Type.SINGLE)
    }

    override fun getCustomTimeDatas(customTimeDatas: List<EditViewModel.CustomTimeData>): List<TimeDialogFragment.CustomTimeData> {
        val dayOfWeek = scheduleDialogData.date.dayOfWeek

        // A custom time is looked up per weekday, so both the order and the label use the stored
        // date's weekday.
        return customTimeDatas.sortedBy { it.hourMinutes[dayOfWeek] }
            .map { TimeDialogFragment.CustomTimeData(it.customTimeKey, it.prettyPrint(dayOfWeek)) }
    }

    override fun onDateClicked() = ScheduleViewEvent.ShowDatePicker(
        newMaterialDatePicker(
            scheduleDialogData.date,
        )
    )

    override fun onDateChanged(date: Date) = onDateChangedHelper(date)

    override fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState {
        val dateErrorText: Int?
        val timeErrorText: Int?

        when (scheduleDialogData.date.compareTo(Date.today())) {
            -1 -> {
                // A past date is an error by itself, and the time is then not checked.
                dateErrorText = R.string.error_date
                timeErrorText = null
            }
            0 -> {
                dateErrorText = null
                // For today, the effective time is the custom time's value for this weekday when
                // customTimeKey is set, otherwise hourMinute; getValue throws if the key is absent
                // from parameters. For example, 08:00 when it is 09:30 gives error_time.
                timeErrorText = scheduleDialogData.timePairPersist
                    .let { it.customTimeKey?.let(parameters.customTimeDatas::getValue)?.hourMinutes?.getValue(scheduleDialogData.date.dayOfWeek) ?: it.hourMinute }
                    .let {
                        if (it < HourMinute.now)
                            R.string.error_time
                        else
                            null
                    }
            }
            // A future date needs no check; any compareTo result other than -1, 0 or 1 reaches
            // else and throws.
            1 -> {
                dateErrorText = null
                timeErrorText = null
            }
            else -> throw IllegalArgumentException()
        }

        val date = DelegateViewState.TextWithError(scheduleDialogData.date.getDisplayText(), dateErrorText)

        // The time field resolves custom times only for the stored date's weekday.
        return DelegateViewState.Single(
            true,
            getTime(parameters, timeErrorText, setOf(scheduleDialogData.date.dayOfWeek)),
            date,
        )
    }
}
