/*
 * Declares the closed set of user actions for the schedule view. Singleton objects stand for
 * clicks that carry no data, and data classes carry the date, day set, time, key or number that
 * was picked. Because the interface is sealed, a `when` over ScheduleViewAction can be exhaustive,
 * so adding a case makes every such `when` expression handle it.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.CustomTimeKey

/**
 * Data-class cases compare by value, so two identical selections are equal, while object cases are
 * single instances compared by identity.
 */
sealed interface ScheduleViewAction {

    object DateClicked : ScheduleViewAction

    data class DateSelected(val date: Date) : ScheduleViewAction

    object FromFieldClicked : ScheduleViewAction

    object UntilFieldClicked : ScheduleViewAction

    data class IntervalChanged(val value: Int) : ScheduleViewAction

    object FromIconClicked : ScheduleViewAction

    data class FromSelected(val value: Date) : ScheduleViewAction

    object UntilIconClicked : ScheduleViewAction

    data class UntilSelected(val value: Date) : ScheduleViewAction

    data class DaysOfWeekChanged(val daysOfWeek: Set<DayOfWeek>) : ScheduleViewAction

    data class MonthDayNumberChosen(val value: Int) : ScheduleViewAction

    data class StartEndChosen(val start: Boolean) : ScheduleViewAction

    data class MonthWeekNumberChosen(val value: Int) : ScheduleViewAction

    data class MonthWeekDayChosen(val dayOfWeek: DayOfWeek) : ScheduleViewAction

    object TimeClicked : ScheduleViewAction

    data class RadioClicked(val day: Boolean) : ScheduleViewAction

    data class CustomTimeSelected(val customTimeKey: CustomTimeKey) : ScheduleViewAction

    object OtherTimeSelected : ScheduleViewAction

    data class HourMinuteSelected(val hourMinute: HourMinute) : ScheduleViewAction

    object SelectAllDaysClicked : ScheduleViewAction

    data class TypeChanged(val value: Int) : ScheduleViewAction
}
