/*
 * Reads one task's JSON from tasks/<task id> as a TaskJson, and reports its read priority by
 * handing itself to a TaskPriorityMapper.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DatabaseReference
import com.dalrolin.checkme.domainmodel.HasInstancesStore
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.utils.TaskKey

import kotlin.reflect.KClass

class TaskDatabaseRead(val taskKey: TaskKey) : TypedDatabaseRead<TaskJson>() {

    override val kClass: KClass<TaskJson> = TaskJson::class

    override val description = "rootTask $taskKey"

    /**
     * Stays null until the store returns a Final priority; once it is set, the getter stops
     * consulting HasInstancesStore.
     */
    private var finalTaskPriority: HasInstancesStore.TaskPriority.Final? = null

    // only a final priority is cached; others are looked up again on every access
    val taskPriority: HasInstancesStore.TaskPriority
        get() = finalTaskPriority ?: run {
            val taskPriority = HasInstancesStore.getTaskPriority(taskKey)
            if (taskPriority is HasInstancesStore.TaskPriority.Final) finalTaskPriority = taskPriority
            taskPriority
        }

    override fun DatabaseReference.getQuery() = child("tasks/${taskKey.taskId}")

    /**
     * Passes this read to the mapper, so the mapper can choose a priority for this specific task.
     */
    override fun getPriority(taskPriorityMapper: TaskPriorityMapper) = taskPriorityMapper.getDatabaseReadPriority(this)
}
