/*
 * ViewModel that registers one id and descriptor pair on its first onCreate and unregisters it
 * when cleared. onCreate must run before clearing.
 */
package com.dalrolin.checkme.gui.utils.runningactivities

import androidx.lifecycle.ViewModel

class RunningActivityViewModel : ViewModel() {

    private lateinit var data: Pair<Int, RunningActivities.Descriptor>

    fun onCreate(id: Int, descriptor: RunningActivities.Descriptor) {
        val data = (id to descriptor)

        // Later calls, such as after activity recreation, must pass the same pair and do not
        // register it again.
        if (this::data.isInitialized) {
            check(this.data == data)
            return
        }

        this.data = data

        RunningActivities.onInit(data.first, data.second)
    }

    override fun onCleared() {
        RunningActivities.onCleared(data.first, data.second)
    }
}
