/*
 * Converts the weekdays picked in the day picker into a set of days of the week and sends them
 * through the callback as a schedule action.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import ca.antonious.materialdaypicker.MaterialDayPicker

import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

class DayPickerListener(private val onViewAction: (EditViewAction) -> Unit) :
    MaterialDayPicker.DaySelectionChangedListener {

    /**
     * Reverses daysOfWeekMap so a picker weekday finds its day; if two keys share a weekday,
     * associate keeps the later entry.
     */
    private val weekdaysMap = daysOfWeekMap.entries.associate {
        val weekday = it.value
        val dayOfWeek = it.key

        weekday to dayOfWeek
    }

    override fun onDaySelectionChanged(selectedDays: List<MaterialDayPicker.Weekday>) {
        // getValue throws if a selected weekday is absent from the map, and toSet drops any
        // repeats.
        val daysOfWeek = selectedDays.map { weekdaysMap.getValue(it) }.toSet()

        onViewAction(
            EditViewAction.ScheduleWrapper(ScheduleViewAction.DaysOfWeekChanged(daysOfWeek = daysOfWeek)),
        )
    }
}
