/*
 * Posts reminder notifications and schedules the next alarm. tick runs a domain update through
 * AndroidDomainUpdater. updateNotifications takes the domain model and the current time. It
 * notifies each unfinished root instance up to the bound that has not been notified yet, and marks
 * each one notified. It then sets or cancels a single alarm for the earliest unfinished root
 * instance after the bound.
 */
package com.dalrolin.checkme.ticks

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.Preferences
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.utils.InstanceInfo
import com.dalrolin.common.time.ExactTimeStamp

object Ticker {

    private const val CHANNEL_ID = "reminders"

    /**
     * A domain update whose only work is the notifications and the next alarm.
     */
    fun tick(source: String) = CompletableDomainUpdate.create("Ticker.tick, source: $source") { _, _ ->
        DomainUpdater.Params(true)
    }.perform(AndroidDomainUpdater)

    /**
     * Shows a notification for each root instance that has come due and is neither done nor shown
     * yet, and sets the alarm to the next instance's time.
     */
    fun updateNotifications(domainFactory: DomainFactory, now: ExactTimeStamp.Local) {
        val context = MyApplication.context
        val byDateTime = compareBy<InstanceInfo> { it.instanceDateTime }
        // One millisecond past now. The due search ends at this bound and the next-alarm search
        // starts at it.
        val afterNow = ExactTimeStamp.Local(now.long + 1).toOffset()
        val tasks = domainFactory.rootTasksFactory.tasks.values

        // With notifications off, nothing is posted or marked notified, but the alarm below is
        // still set or cancelled.
        if (Preferences.notificationLevel != Preferences.NotificationLevel.NONE) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!

            // Repeating this call for a channel ID that already exists does not create a second
            // channel.
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )

            tasks.flatMap { it.getInstances(null, afterNow, byDateTime, onlyRoot = true) }
                .filter { it.done == null && !domainFactory.isNotified(it.instanceKey) }
                .forEach {
                    // The notification ID is the instance key's hash, so notifying the same key
                    // again replaces the notification. Two keys with equal hashes would share one
                    // notification.
                    notificationManager.notify(
                        it.instanceKey.hashCode(),
                        NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(android.R.drawable.ic_popup_reminder)
                            .setContentTitle(it.name)
                            .build(),
                    )

                    // Marked at once, so the isNotified filter keeps later updates from posting it
                    // again.
                    domainFactory.shownFactory.setNotified(it.instanceKey, true)
                }
        }

        // Takes each task's first unfinished root instance after the bound, then the earliest of
        // those by date and time.
        val nextInstance = tasks.mapNotNull { task ->
            task.getInstances(afterNow, null, byDateTime, onlyRoot = true).firstOrNull { it.done == null }
        }.minWithOrNull(byDateTime)

        val alarmManager = context.getSystemService(AlarmManager::class.java)!!
        // Request code 0 and the same intent always give the same PendingIntent. So set replaces
        // any earlier alarm, and cancel removes it.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            AlarmReceiver.newIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        if (nextInstance != null) {
            // set is not exact on newer platforms, so the alarm may fire somewhat after the
            // instance's time.
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                nextInstance.instanceDateTime.timeStamp.toLocalExactTimeStamp().long,
                pendingIntent,
            )
        } else {
            // With no upcoming unfinished instance, any alarm set earlier is removed.
            alarmManager.cancel(pendingIntent)
        }
    }
}
