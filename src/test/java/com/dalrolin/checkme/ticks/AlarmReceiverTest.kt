/*
 * Checks that delivering the alarm broadcast twice notifies an already due reminder only once, and
 * that the next alarm is set at the task's next reminder time. receiveAlarm calls onReceive and
 * then passes an empty block to onDomain before the test goes on. The results are read from the
 * shadowed notification and alarm managers.
 */
package com.dalrolin.checkme.ticks

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.onDomain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val context = MyApplication.context

    private fun receiveAlarm() {
        AlarmReceiver().onReceive(context, AlarmReceiver.newIntent())
        onDomain { }
    }

    @Test
    fun dueReminderIsNotifiedOnceAndTheNextAlarmIsSet() {
        awaitDomain()

        // One minute in the past, so the reminder is already due at the first broadcast.
        val due = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        // One hour ahead with seconds and milliseconds zeroed, so it can equal the scheduled
        // trigger time exactly; a test run at 10:15:42.317 gives 11:15:00.000.
        val next = Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        createTask("Call Ada", due, next)

        receiveAlarm()
        // The repeat delivery must not notify again: exactly one title is expected below.
        receiveAlarm()

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Call Ada"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertEquals(next.timeInMillis, alarm!!.triggerAtTime)
    }
}
