/*
 * Holds the loaded tasks by key and acts as their parent. Loaded and new tasks are registered in
 * tasks, and records remove themselves through deleteTaskRecord. Projects and custom times are
 * resolved through the getters passed in.
 */
package com.dalrolin.checkme.firebase.factories

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.time.Time
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey

/**
 * The loaded tasks, each kept at tasks/<id> in the database.
 */
class RootTasksFactory(
    private val databaseWrapper: DatabaseWrapper,
    private val projectGetter: (ProjectKey<*>) -> OwnedProject,
    private val customTimeGetter: (CustomTimeKey) -> Time.Custom,
) : Task.Parent, TaskRecord.Parent {

    /**
     * Shared with Task.Parent and TaskRecord.Parent; addTask and newTask add to it, and
     * deleteTaskRecord removes from it.
     */
    override val tasks = mutableMapOf<TaskKey, Task>()

    // only the user's own custom times are loaded
    override val customTimeProvider = Task.CustomTimeProvider { timePair ->
        timePair.customTimeKey?.let(customTimeGetter) ?: Time.Normal(timePair.hourMinute!!)
    }

    override fun getProject(projectKey: ProjectKey<*>) = projectGetter(projectKey)

    /**
     * Wraps the JSON in a record under the given id, replacing any task already stored under that
     * key.
     */
    fun addTask(taskKey: TaskKey, taskJson: TaskJson) =
        Task(TaskRecord(taskKey.taskId, taskJson, databaseWrapper, this), this).also { tasks[taskKey] = it }

    /**
     * A new task, written on the next save; only inside ProjectRootTaskIdTracker.trackRootTaskIds.
     */
    fun newTask(taskJson: TaskJson) = Task(TaskRecord(taskJson, databaseWrapper, this), this).also { tasks[it.taskKey] = it }

    /**
     * Only drops the map entry; the record itself isn't touched here.
     */
    override fun deleteTaskRecord(taskRecord: TaskRecord) {
        tasks.remove(taskRecord.taskKey)
    }
}
