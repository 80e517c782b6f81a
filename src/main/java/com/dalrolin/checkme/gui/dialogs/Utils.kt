package com.dalrolin.checkme.gui.dialogs

import androidx.fragment.app.FragmentManager
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.HourMinute
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import io.reactivex.rxjava3.functions.Consumer
import java.util.Calendar
import java.util.TimeZone

// The date picker works in UTC milliseconds at the start of the chosen day.
private fun Date.toUtcMillis() = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
    clear()
    set(year, month - 1, day)
    timeInMillis
}

private fun Long.toDate() = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
    timeInMillis = this@toDate
    Date(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
}

/**
 * A date picker on the given date; with min, days before it can't be picked.
 */
fun newMaterialDatePicker(date: Date, min: Date? = null) = MaterialDatePicker.Builder.datePicker()
    .setSelection(date.toUtcMillis())
    .apply {
        min?.let {
            setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointForward.from(it.toUtcMillis())).build())
        }
    }
    .build()

// A date picker kept within the date's year, for a yearly schedule's month and day.
fun newYearMaterialDatePicker(date: Date) = MaterialDatePicker.Builder.datePicker()
    .setSelection(date.toUtcMillis())
    .setCalendarConstraints(
        CalendarConstraints.Builder()
            .setStart(Date(date.year, 1, 1).toUtcMillis())
            .setEnd(Date(date.year, 12, 31).toUtcMillis())
            .build()
    )
    .build()

@Suppress("UNCHECKED_CAST")
fun FragmentManager.getMaterialDatePicker(tag: String) = findFragmentByTag(tag) as? MaterialDatePicker<Long>

fun MaterialDatePicker<Long>.addListener(listener: (Date) -> Unit) {
    addOnPositiveButtonClickListener { listener(it.toDate()) }
}

/**
 * Builds a time picker on the given time and shows it under the tag.
 */
fun newMaterialTimePicker(fragmentManager: FragmentManager, tag: String, hourMinute: HourMinute) = MaterialTimePicker.Builder()
    .setHour(hourMinute.hour)
    .setMinute(hourMinute.minute)
    .build()
    .also { it.show(fragmentManager, tag) }

fun MaterialTimePicker.setListener(listener: (HourMinute) -> Unit) {
    addOnPositiveButtonClickListener { listener(HourMinute(hour, minute)) }
}

fun ConfirmDialogFragment.setListener(listener: Consumer<ConfirmDialogFragment.ViewAction>) {
    this.listener = listener
}
