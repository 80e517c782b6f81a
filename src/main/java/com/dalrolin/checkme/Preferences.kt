/*
 * Reads app settings from, and appends logs to, the private preferences file named preferences,
 * which is fetched through MyApplication.context on each access.
 */
package com.dalrolin.checkme

import android.content.Context
import java.util.Date

object Preferences {

    private const val KEY_NOTIFICATION_LEVEL = "notificationLevel"

    private val sharedPreferences get() = MyApplication.context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * No stored value gives HIGH; a stored name that matches no constant makes valueOf throw.
     */
    val notificationLevel
        get() = sharedPreferences.getString(KEY_NOTIFICATION_LEVEL, null)
            ?.let { NotificationLevel.valueOf(it) }
            ?: NotificationLevel.HIGH

    val dragLog = Logger("dragLog")

    enum class NotificationLevel {
        HIGH, NONE
    }

    // a log kept in the preferences, one line per entry
    class Logger(private val key: String) {

        fun logLineDate(line: String) {
            // The whole stored log is read and written back with the new line appended, so it only
            // grows.
            val log = sharedPreferences.getString(key, "")

            sharedPreferences.edit()
                .putString(key, "$log${Date()}: $line\n")
                .apply()
        }
    }
}
