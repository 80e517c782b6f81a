/*
 * Handles broadcasts sent to this receiver by subscribing to Ticker.tick, tagged with the
 * receiver's name; newIntent builds an explicit intent aimed here.
 */
package com.dalrolin.checkme.ticks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dalrolin.checkme.MyApplication

class AlarmReceiver : BroadcastReceiver() {

    companion object {

        fun newIntent(): Intent = Intent(MyApplication.instance, AlarmReceiver::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Ticker.tick("AlarmReceiver").subscribe()
    }
}
