/*
 * Drives the custom time screen under Robolectric and checks what it saves through the domain. The
 * test sets the name through the toolbar and a Monday time through the time picker, then saves
 * through the first toolbar menu item. Each save is followed by a wait on the domain thread and
 * then a short run of the main looper, so that the write and its callbacks land before the
 * assertions. A save without a name stores nothing; a save with a name returns the new key as the
 * activity's result, and a fresh domain start reads the same times back.
 */
package com.dalrolin.checkme.gui.customtimes

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.dalrolin.checkme.databinding.ActivityShowCustomTimeBinding
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.gui.utils.getParcelableExtraSafe
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.CustomTimeKey
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShowCustomTimeActivityTest {

    @Test
    fun aCustomTimeIsCreatedSavedAndReturned() {
        // The activity reads from the domain, so it must be running first.
        val domainFactory = awaitDomain()
        // the toolbar's progress bar animates forever; frames come only when the clock moves
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ShowCustomTimeActivity::class.java).setup().get()
        // Binds to the layout that the activity set as its content view.
        val binding = ActivityShowCustomTimeBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        val toolbar = binding.showCustomTimeToolbarEditText.binding

        fun save() {
            // Presses the toolbar's first menu item, which here is the save action.
            toolbar.toolbar.menu.performIdentifierAction(toolbar.toolbar.menu.getItem(0).itemId, 0)
            // Waits until the domain thread has run the update queued by the save.
            onDomain { }
            // a frame ends the layout pass that holds the database's callbacks back
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }

        save()
        assertEquals(0, onDomain { domainFactory.currentRemoteCustomTimes.size }) // no name, nothing saved

        toolbar.toolbarEditText.setText("Lunch")
        binding.timeAllDaysText.performClick()
        binding.timeMondayTime.editText!!.performClick()
        // Commits the picker's show transaction, so the fragment can be found by its tag.
        activity.supportFragmentManager.executePendingTransactions()
        (activity.supportFragmentManager.findFragmentByTag("timePicker") as MaterialTimePicker).run {
            hour = 7
            minute = 30
            // Pressing OK hands the chosen time back to the activity.
            requireDialog().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button)!!.performClick()
        }
        // Runs the posted work that puts the picked time into the field.
        ShadowLooper.idleMainLooper()
        assertEquals("07:30", binding.timeMondayTime.editText!!.text.toString())

        save()
        val customTime = onDomain { domainFactory.currentRemoteCustomTimes.single() }
        assertEquals("Lunch", customTime.name)
        // Only Monday was edited; every other day keeps 9:00.
        assertEquals(DayOfWeek.values().associateWith { if (it == DayOfWeek.MONDAY) HourMinute(7, 30) else HourMinute(9, 0) }, customTime.hourMinutes)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent carries the key of the custom time just saved.
        assertEquals(customTime.key, shadowOf(activity).resultIntent.getParcelableExtraSafe<CustomTimeKey>("customTimeKey"))

        // saved: the next start reads it back
        DomainFactory.instanceRelay.accept(NullableWrapper())
        // The relay was emptied on the line above, so awaitDomain waits for this new instance
        // rather than returning the old one.
        DomainFactory.start(domainFactory.deviceDbInfo, AndroidDatabaseWrapper(FirebaseDatabase.getInstance().reference))
        val restarted = awaitDomain()
        // The key and the per-day times match what was saved.
        assertEquals(listOf(customTime.key to customTime.hourMinutes), onDomain { restarted.currentRemoteCustomTimes.map { it.key to it.hourMinutes } })
    }
}
