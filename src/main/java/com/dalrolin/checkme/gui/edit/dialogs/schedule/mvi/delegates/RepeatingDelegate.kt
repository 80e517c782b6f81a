package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.dialogs.TimeDialogFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.utils.time.getDisplayText
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek

/**
 * Base for the schedules that repeat between an optional from and until date.
 */
abstract class RepeatingDelegate : Delegate() {

    /**
     * No from error unless a subclass defines one.
     */
    open val fromError: Int? get() = null

    // An until date in the past would end the schedule before it starts.
    val untilError get() = scheduleDialogData.until?.takeIf { it < Date.today() }?.let { R.string.error_date }

    // the days whose custom times are shown
    open val daysOfWeekForCustomTimes get() = DayOfWeek.set

    /**
     * Sorted by the earliest time over all days; a custom time with no hours sorts first, as
     * sortedBy puts nulls first.
     */
    override fun getCustomTimeDatas(customTimeDatas: List<EditViewModel.CustomTimeData>) = customTimeDatas
        .sortedBy { it.hourMinutes.values.minOrNull() }
        .map { TimeDialogFragment.CustomTimeData(it.customTimeKey, it.prettyPrint(daysOfWeekForCustomTimes)) }

    /**
     * Takes the errors as arguments so callers pass the values they have already read.
     */
    fun getRepeatingFields(fromError: Int?, untilError: Int?) = DelegateViewState.RepeatingFields(
        DelegateViewState.TextWithError(scheduleDialogData.from?.getDisplayText(), fromError),
        DelegateViewState.TextWithError(scheduleDialogData.until?.getDisplayText(), untilError),
    )

    /**
     * Custom times are shown for daysOfWeekForCustomTimes only.
     */
    fun getTime(parameters: ScheduleStateParameters) = getTime(parameters, null, daysOfWeekForCustomTimes)

    /**
     * Opens on from, or on today when none is set.
     */
    override fun onFromFieldClick() = ScheduleViewEvent.ShowFromPicker(scheduleDialogData.from ?: Date.today())

    override fun onFromSelected(from: Date) = mutateData { it.copy(from = from) }

    // The icon clears a date that is set, and opens the picker on an empty field.
    override fun onFromIconClick() = if (scheduleDialogData.from != null)
        mutateData { it.copy(from = null) }
    else
        withEvent(onFromFieldClick())

    override fun onUntilFieldClick(): ScheduleViewEvent {
        // The later of from and today, for example a from in the past gives today and a from next
        // week gives next week.
        val min = maxOf(scheduleDialogData.from ?: Date.today(), Date.today())

        // Opens on until when set, else on that minimum, which is also the earliest date allowed.
        return ScheduleViewEvent.ShowUntilPicker(scheduleDialogData.until ?: min, min)
    }

    override fun onUntilSelected(until: Date) = mutateData { it.copy(until = until) }

    /**
     * Like the from icon: clears a set date, else opens the picker.
     */
    override fun onUntilIconClick() = if (scheduleDialogData.until != null)
        mutateData { it.copy(until = null) }
    else
        withEvent(onUntilFieldClick())
}
