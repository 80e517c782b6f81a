/*
 * Process-wide registry listing the descriptors currently registered under each integer id. onInit
 * appends one entry per call, onCleared removes one matching entry, and getDescriptors returns an
 * empty list for an unknown id.
 */
package com.dalrolin.checkme.gui.utils.runningactivities

import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.TaskKey

object RunningActivities {

    sealed interface Descriptor {

        data class Instance(val instanceKey: InstanceKey) : Descriptor

        data class Task(val taskKey: TaskKey) : Descriptor
    }

    private val descriptors: MutableMap<Int, MutableList<Descriptor>> = mutableMapOf()

    fun onInit(
        id: Int,
        descriptor: Descriptor,
    ) {
        descriptors.getOrPut(id) { mutableListOf() }.add(descriptor)
    }

    fun onCleared(
        id: Int,
        descriptor: Descriptor,
    ) {
        // getValue throws for an id that was never registered, and check throws if the descriptor
        // is absent. Emptied lists stay in the map.
        descriptors.getValue(id)
            .also { check(it.contains(descriptor)) }
            .remove(descriptor)
    }

    fun getDescriptors(id: Int) = descriptors[id].orEmpty()
}
