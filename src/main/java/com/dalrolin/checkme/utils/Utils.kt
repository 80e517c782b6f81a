/*
 * Small UI helpers: English ordinal numbers, screen orientation and density, hiding the soft
 * keyboard, an optional circle crop on Glide requests, and registering for minute ticks.
 */
package com.dalrolin.checkme.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.RequestBuilder

object Utils {

    // 1st, 2nd, 3rd, 4th... 11th, 12th, 13th... 21st.
    fun ordinal(number: Int): String {
        // The last two digits are checked first, so 111 % 100 = 11 gives 111th, while 122 % 10 = 2
        // gives 122nd. Kotlin's % keeps the sign, so -1 gives -1th.
        val suffix = if (number % 100 in 11..13) {
            "th"
        } else {
            when (number % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }

        return "$number$suffix"
    }
}

fun Resources.isLandscape() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * The result is a Float: for example, 300 px at density 2.0 gives 150.0.
 */
fun Resources.pxToDp(px: Int) = px / displayMetrics.density

fun View.hideSoftKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Returns the builder unchanged when circle is false, so the call can sit in a chain either way.
 */
fun <T> RequestBuilder<T>.circle(circle: Boolean) = if (circle) circleCrop() else this

/**
 * Registers the receiver for the clock's minute ticks.
 */
fun Context.startTicks(receiver: BroadcastReceiver) {
    // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code, like
    // this one. The receiver stays registered until the caller unregisters it.
    registerReceiver(receiver, IntentFilter(Intent.ACTION_TIME_TICK))
}
