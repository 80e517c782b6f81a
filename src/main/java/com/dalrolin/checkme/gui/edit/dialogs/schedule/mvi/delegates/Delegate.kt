/*
 * Turns each ScheduleViewAction into a pair of the next Delegate and an optional
 * ScheduleViewEvent, with the current ScheduleDialogData held as immutable state. Any change to
 * the data goes through mutateData, which rebuilds a delegate with fromScheduleDialogData, so a
 * change to scheduleType or monthlyDay yields a different subclass. Most handlers throw by
 * default, so a subclass overrides only the actions its schedule type accepts. The diff and
 * recalculate helpers keep the dependent fields (days of week, month day number, week number and
 * weekday) in step with the date.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates

import com.dalrolin.checkme.gui.dialogs.TimeDialogFragment
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData.Type
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.utils.getDateInMonth

abstract class Delegate {

    abstract val scheduleDialogData: ScheduleDialogData

    /**
     * Every branch returns Pair<Delegate, ScheduleViewEvent?>. Click actions keep this delegate
     * and only emit an event through withEvent, while selections return a rebuilt delegate and a
     * null event.
     */
    fun processViewAction(
            parameters: ScheduleStateParameters,
            viewAction: ScheduleViewAction
    ) = when (viewAction) {
        ScheduleViewAction.DateClicked -> withEvent(onDateClicked())
        is ScheduleViewAction.DateSelected -> onDateChanged(viewAction.date)
        is ScheduleViewAction.HourMinuteSelected -> mutateData {
            it.copy(timePairPersist = it.timePairPersist.setHourMinute(viewAction.hourMinute))
        }
        is ScheduleViewAction.CustomTimeSelected -> mutateData {
            it.copy(timePairPersist = it.timePairPersist.setCustomTimeKey(viewAction.customTimeKey))
        }
        is ScheduleViewAction.TypeChanged -> mutateData { it.copy(scheduleType = Type.values()[viewAction.value]) }
        is ScheduleViewAction.RadioClicked -> onRadioSelected(viewAction.day)
        is ScheduleViewAction.FromSelected -> onFromSelected(viewAction.value)
        ScheduleViewAction.FromFieldClicked -> withEvent(onFromFieldClick())
        ScheduleViewAction.FromIconClicked -> onFromIconClick()
        is ScheduleViewAction.UntilSelected -> onUntilSelected(viewAction.value)
        ScheduleViewAction.UntilFieldClicked -> withEvent(onUntilFieldClick())
        ScheduleViewAction.UntilIconClicked -> onUntilIconClick()
        // Only custom times whose isMine is true are offered, and the subclass turns them into the
        // picker's data type.
        ScheduleViewAction.TimeClicked -> withEvent(ScheduleViewEvent.ShowCustomTimePicker(getCustomTimeDatas(parameters.customTimeDatas.values
                .filter { it.isMine })))
        // Seeds the picker with the hour and minute currently stored in timePairPersist.
        ScheduleViewAction.OtherTimeSelected -> withEvent(ScheduleViewEvent.ShowOtherTimePicker(scheduleDialogData.timePairPersist.hourMinute))
        is ScheduleViewAction.IntervalChanged -> onIntervalChanged(viewAction.value)
        is ScheduleViewAction.DaysOfWeekChanged -> onDaysOfWeekChanged(viewAction.daysOfWeek)
        ScheduleViewAction.SelectAllDaysClicked -> onSelectAllDaysClicked()
        is ScheduleViewAction.MonthDayNumberChosen -> onMonthDayNumberChanged(viewAction.value)
        is ScheduleViewAction.MonthWeekNumberChosen -> onMonthWeekNumberChanged(viewAction.value)
        is ScheduleViewAction.MonthWeekDayChosen -> onMonthWeekDayChanged(viewAction.dayOfWeek)
        is ScheduleViewAction.StartEndChosen -> onBeginningOfMonthChanged(viewAction.start)
    }

    abstract fun getDelegateViewState(parameters: ScheduleStateParameters): DelegateViewState

    protected abstract fun getCustomTimeDatas(customTimeDatas: List<EditViewModel.CustomTimeData>): List<TimeDialogFragment.CustomTimeData>

    /**
     * This handler throws UnsupportedOperationException and the ones below throw
     * IllegalStateException, so an action that reaches a delegate which does not override its
     * handler fails rather than being ignored.
     */
    protected open fun onDateChanged(date: Date): Pair<Delegate, ScheduleViewEvent?> {
        throw UnsupportedOperationException()
    }

    protected open fun onDateClicked(): ScheduleViewEvent {
        throw IllegalStateException()
    }

    protected open fun onFromSelected(from: Date): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onFromFieldClick(): ScheduleViewEvent {
        throw IllegalStateException()
    }

    protected open fun onFromIconClick(): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onUntilSelected(until: Date): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onUntilFieldClick(): ScheduleViewEvent {
        throw IllegalStateException()
    }

    protected open fun onUntilIconClick(): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onRadioSelected(day: Boolean): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onBeginningOfMonthChanged(beginningOfMonth: Boolean): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onMonthWeekDayChanged(dayOfWeek: DayOfWeek): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onMonthWeekNumberChanged(value: Int): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onMonthDayNumberChanged(value: Int): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onSelectAllDaysClicked(): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    protected open fun onIntervalChanged(interval: Int): Pair<Delegate, ScheduleViewEvent?> {
        throw IllegalStateException()
    }

    /**
     * Unlike the other defaults, this is a no-op: it returns this delegate unchanged with no
     * event.
     */
    protected open fun onDaysOfWeekChanged(daysOfWeek: Set<DayOfWeek>): Pair<Delegate, ScheduleViewEvent?> = this to null

    /**
     * Applies the transform to the current data and rebuilds the delegate from the result, so the
     * subclass is picked again on every change.
     */
    protected fun mutateData(action: (ScheduleDialogData) -> ScheduleDialogData): Pair<Delegate, ScheduleViewEvent?> = fromScheduleDialogData(action(scheduleDialogData)) to null

    // dependent fields are only recalculated when the change actually altered the data
    protected fun diffScheduleDialogData(applyChange: (ScheduleDialogData) -> ScheduleDialogData, updateOtherScheduleDialogDataFields: (ScheduleDialogData) -> ScheduleDialogData) = mutateData {
        // mutateData passes scheduleDialogData in as it, so this compares the changed data against
        // its own input. For example, re-selecting the current date leaves the data equal, and the
        // derived fields are kept as they were.
        applyChange(it).let { changedData -> if (scheduleDialogData != changedData) updateOtherScheduleDialogDataFields(changedData) else changedData }
    }

    /**
     * Resolves the date within the current year and month from the week number and weekday,
     * counted from the start or the end depending on beginningOfMonth. monthDayNumber is then
     * either the day of the month or its distance from the month's end.
     */
    protected fun ScheduleDialogData.recalculateMonthlyWeekFields(): ScheduleDialogData {
        val dateInMonth = getDateInMonth(date.year, date.month, monthWeekNumber, monthWeekDay, beginningOfMonth)

        val monthDay = if (beginningOfMonth) dateInMonth.day else ScheduleDataWrapper.dayFromEndOfMonth(dateInMonth)

        return copy(date = dateInMonth,
                daysOfWeek = setOf(dateInMonth.dayOfWeek),
                monthDayNumber = monthDay)
    }

    /**
     * Sets the date. When that changes the data, the date is split into a day number and a
     * start-or-end flag, and the week number is derived from that day number rather than from the
     * raw day of the month.
     */
    protected fun onDateChangedHelper(date: Date): Pair<Delegate, ScheduleViewEvent?> = diffScheduleDialogData({
        it.copy(date = date)
    }, {
        val (dayNumber, beginningOfMonth) = ScheduleDataWrapper.dateToDayFromBeginningOrEnd(date)

        it.copy(daysOfWeek = setOf(date.dayOfWeek),
                monthDayNumber = dayNumber,
                monthWeekNumber = ScheduleDataWrapper.dayOfMonthToWeekOfMonth(dayNumber),
                monthWeekDay = date.dayOfWeek,
                beginningOfMonth = beginningOfMonth)
    })

    /**
     * Uses getValue, so a customTimeKey missing from parameters.customTimeDatas throws
     * NoSuchElementException. The plain hour-minute text is lazy and is built only when no custom
     * time text is produced.
     */
    protected fun getTime(parameters: ScheduleStateParameters, timeError: Int?, daysOfWeek: Set<DayOfWeek>): DelegateViewState.TextWithError {
        val customTimeKey = scheduleDialogData.timePairPersist.customTimeKey

        val customTimeData = customTimeKey?.let { parameters.customTimeDatas.getValue(it) }

        val time by lazy { scheduleDialogData.timePairPersist.hourMinute.toString() }

        val timeText = customTimeData?.prettyPrint(daysOfWeek) ?: time

        return DelegateViewState.TextWithError(timeText, timeError)
    }

    /**
     * Pairs the unchanged delegate with an event, for actions that only open a picker.
     */
    protected fun withEvent(event: ScheduleViewEvent) = this to event

    companion object {
        /**
         * The when covers every Type. MONTHLY alone splits further on monthlyDay, choosing between
         * day-number and week-based monthly delegates.
         */
        fun fromScheduleDialogData(scheduleDialogData: ScheduleDialogData) = when (scheduleDialogData.scheduleType) {
            Type.SINGLE -> SingleDelegate(scheduleDialogData)
            Type.DAILY -> DailyDelegate(scheduleDialogData)
            Type.WEEKLY -> WeeklyDelegate(scheduleDialogData)
            Type.MONTHLY -> if (scheduleDialogData.monthlyDay) MonthlyDayDelegate(scheduleDialogData) else MonthlyWeekDelegate(scheduleDialogData)
            Type.YEARLY -> YearlyDelegate(scheduleDialogData)
        }
    }
}
