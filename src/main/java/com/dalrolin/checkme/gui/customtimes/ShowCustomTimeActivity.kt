/*
 * Lets the user name a custom time and set an hour and minute for each weekday, then saves it
 * through the domain updater. hourMinutes holds the edited times, with every day starting at 9:00.
 * The time pickers write into it, and updateFields redraws every field from it and from allDays.
 * save creates the custom time, then on the main thread returns the new key as the result and
 * finishes.
 */
package com.dalrolin.checkme.gui.customtimes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.core.view.isVisible
import com.dalrolin.checkme.R
import com.dalrolin.checkme.databinding.ActivityShowCustomTimeBinding
import com.dalrolin.checkme.domainmodel.extensions.createCustomTime
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.gui.base.AbstractActivity
import com.dalrolin.checkme.gui.dialogs.newMaterialTimePicker
import com.dalrolin.checkme.gui.dialogs.setListener
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.plusAssign

/**
 * Creates a custom time, a name with a time for each day of the week, and returns its key under
 * "customTimeKey".
 */
class ShowCustomTimeActivity : AbstractActivity() {

    companion object {

        private const val KEY_CUSTOM_TIME_KEY = "customTimeKey"
        /**
         * Tag under which the time picker fragment is shown.
         */
        private const val TAG_TIME_PICKER = "timePicker"

        fun getCreateIntent(context: Context) = Intent(context, ShowCustomTimeActivity::class.java)
    }

    private lateinit var binding: ActivityShowCustomTimeBinding

    /**
     * Sorted by DayOfWeek with one entry per day, so getValue on any day succeeds.
     */
    private val hourMinutes = DayOfWeek.values().associateWith { HourMinute(9, 0) }.toSortedMap()

    // one time for all days, or a time for each day
    private var allDays = true

    private val createDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityShowCustomTimeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.showCustomTimeToolbarEditText.binding.apply {
            toolbarLayout.setHint(R.string.customTimeName)

            toolbar.menu
                .add(R.string.save)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener {
                    save()
                    true
                }
        }

        // Toggling only switches which fields are visible; hourMinutes stays as it is.
        binding.timeAllDaysText.setOnClickListener {
            allDays = !allDays
            updateFields()
        }

        binding.timeAllDaysTime.setOnClickListener {
            // The all-days field shows Sunday's time, and a confirmed pick writes the chosen time
            // to all seven days.
            pickTime(hourMinutes.getValue(DayOfWeek.SUNDAY)) { hourMinute -> hourMinutes.keys.forEach { hourMinutes[it] = hourMinute } }
        }

        binding.run {
            listOf(
                Triple(DayOfWeek.MONDAY, timeMondayName, timeMondayTime),
                Triple(DayOfWeek.TUESDAY, timeTuesdayName, timeTuesdayTime),
                Triple(DayOfWeek.WEDNESDAY, timeWednesdayName, timeWednesdayTime),
                Triple(DayOfWeek.THURSDAY, timeThursdayName, timeThursdayTime),
                Triple(DayOfWeek.FRIDAY, timeFridayName, timeFridayTime),
                Triple(DayOfWeek.SATURDAY, timeSaturdayName, timeSaturdayTime),
                Triple(DayOfWeek.SUNDAY, timeSundayName, timeSundayTime),
            )
        }.forEach { (dayOfWeek, name, time) ->
            name.text = dayOfWeek.toString()
            // Each day's field edits only that day's entry.
            time.editText!!.setOnClickListener { pickTime(hourMinutes.getValue(dayOfWeek)) { hourMinutes[dayOfWeek] = it } }
        }

        updateFields()
    }

    /**
     * The picker is shown at once. Only a confirmed pick updates hourMinutes through the listener
     * and then redraws the fields, so a dismissed picker changes nothing.
     */
    private fun pickTime(hourMinute: HourMinute, listener: (HourMinute) -> Unit) =
        newMaterialTimePicker(supportFragmentManager, TAG_TIME_PICKER, hourMinute).setListener {
            listener(it)
            updateFields()
        }

    private fun updateFields() = binding.run {
        timeAllDaysText.setText(getString(if (allDays) R.string.selectAllDays else R.string.individualDays))
        timeAllDaysTimeLayout.isVisible = allDays
        timeAllDaysTime.setText(hourMinutes.getValue(DayOfWeek.SUNDAY).toString())
        timeIndividualDaysLayout.isVisible = !allDays

        // This list starts at Sunday and is matched by position against DayOfWeek.values(). Its
        // order must follow that enum's order, or one day's time would show in another day's
        // field.
        listOf(timeSundayTime, timeMondayTime, timeTuesdayTime, timeWednesdayTime, timeThursdayTime, timeFridayTime, timeSaturdayTime)
            .forEachIndexed { index, time -> time.editText!!.setText(hourMinutes.getValue(DayOfWeek.values()[index]).toString()) }
    }

    // An empty name saves nothing.
    private fun save() {
        // The name is trimmed first, so a name of only spaces also counts as empty.
        val name = binding.showCustomTimeToolbarEditText.binding.toolbarEditText.text.toString().trim()
        if (name.isEmpty()) return

        // Disposed in onDestroy, so a result that arrives after the screen is gone isn't
        // delivered.
        createDisposable += AndroidDomainUpdater.createCustomTime(name, hourMinutes)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { customTimeKey ->
                setResult(RESULT_OK, Intent().putExtra(KEY_CUSTOM_TIME_KEY, customTimeKey as Parcelable))
                finish()
            }
    }

    override fun onDestroy() {
        createDisposable.dispose()

        super.onDestroy()
    }
}
