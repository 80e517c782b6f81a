/*
 * Mutable undo record of shared project keys plus task-level undo data.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.utils.ProjectKey

class ProjectUndoData {

    val projectKeys: MutableSet<ProjectKey.Shared> = mutableSetOf()
    val taskUndoData: TaskUndoData = TaskUndoData()
}
