package com.dalrolin.checkme

import android.util.Log

/**
 * The app's crash report log. No crash reporting service runs here, so logs and exceptions go to
 * the device log.
 */
object MyCrashlytics {

    private const val TAG = "MyCrashlytics"

    fun log(message: String) {
        // Info level keeps these entries apart from the exceptions, which are logged at error
        // level.
        Log.i(TAG, message)
    }

    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
