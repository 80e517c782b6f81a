/*
 * Keeps a set of root task keys as a map from each key's taskId to true, with reads and changes
 * handled by MapDelegate.
 */
package com.dalrolin.common.firebase.records

import com.dalrolin.common.utils.TaskKey
import kotlin.reflect.KProperty0

class RootTaskParentDelegate(
        property: KProperty0<*>,
        record: RemoteRecord,
        superKey: String) {

    private val mapDelegate = MapDelegate<TaskKey, Boolean>(property, record, superKey, { it.taskId }, ::TaskKey)

    val rootTaskKeys
        get() = mapDelegate.map.keys

    /**
     * Re-adding a present key sends nothing to the record.
     */
    fun addRootTaskKey(rootTaskKey: TaskKey) = mapDelegate.setValue(rootTaskKey, true)

    fun removeRootTaskKey(rootTaskKey: TaskKey) = mapDelegate.removeValue(rootTaskKey)
}
