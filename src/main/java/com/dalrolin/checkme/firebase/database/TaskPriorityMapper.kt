package com.dalrolin.checkme.firebase.database

import com.mindorks.scheduler.Priority

/**
 * Decides how soon a task's read runs.
 */
interface TaskPriorityMapper {

    /**
     * Priority for the given task read's queue.
     */
    fun getDatabaseReadPriority(taskDatabaseRead: TaskDatabaseRead): Priority
}
