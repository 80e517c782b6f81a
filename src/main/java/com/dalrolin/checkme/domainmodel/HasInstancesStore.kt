package com.dalrolin.checkme.domainmodel

import com.dalrolin.common.utils.TaskKey
import io.paperdb.Paper

/**
 * Which tasks had instances when the domain last saved, kept on the device so that the next start
 * can read those tasks first.
 */
object HasInstancesStore {

    private const val KEY = "taskIds"

    private val book get() = Paper.book("hasInstancesStore")

    // null until read
    private var taskIds: Set<String>? = null

    fun init() {
        // Stays null when nothing was ever written, so every task then reads as Unknown.
        taskIds = book.read(KEY)
    }

    fun update(taskKeys: Collection<TaskKey>) {
        // The whole set is replaced, and only task ids are kept, not their projects.
        taskIds = taskKeys.map { it.taskId }.toSet().also { book.write(KEY, it) }
    }

    /**
     * For example, with {"a"} stored, task "a" gives Final(true) and task "b" gives Final(false).
     */
    fun getTaskPriority(taskKey: TaskKey) = taskIds?.let { TaskPriority.Final(taskKey.taskId in it) } ?: TaskPriority.Unknown

    sealed class TaskPriority {

        // nothing stored yet
        object Unknown : TaskPriority()

        class Final(val hasInstances: Boolean) : TaskPriority()
    }
}
