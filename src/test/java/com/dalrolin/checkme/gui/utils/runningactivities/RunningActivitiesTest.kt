/*
 * Checks that RunningActivityViewModel registers its descriptor under an id in RunningActivities
 * only once, even when onCreate runs again, and removes it when its ViewModelStore is cleared.
 */
package com.dalrolin.checkme.gui.utils.runningactivities

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.dalrolin.common.utils.TaskKey
import org.junit.Assert.assertEquals
import org.junit.Test

class RunningActivitiesTest {

    @Test
    fun viewModelRegistersItsDescriptorOnceUntilCleared() {
        val descriptor = RunningActivities.Descriptor.Task(TaskKey("t"))
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[RunningActivityViewModel::class.java]

        viewModel.onCreate(7, descriptor)
        // A second call with the same id and descriptor must not add a duplicate entry.
        viewModel.onCreate(7, descriptor) // recreated activity
        assertEquals(listOf(descriptor), RunningActivities.getDescriptors(7))

        // Clearing the store clears the view model, and that must drop its descriptor.
        store.clear()
        assertEquals(listOf<RunningActivities.Descriptor>(), RunningActivities.getDescriptors(7))
    }
}
