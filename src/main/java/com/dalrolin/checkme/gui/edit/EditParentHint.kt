/*
 * Each hint turns into the edit screen's CurrentParentSource.Set. A reminder's task becomes the
 * parent and either inherits or overrides the project. A task hint passes its source on as it is.
 * A project hint gives no parent task, only that project.
 */
package com.dalrolin.checkme.gui.edit

import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import kotlinx.parcelize.Parcelize

/**
 * Where a new task starts out: in a reminder (instance), under a task, or in a project.
 */
sealed interface EditParentHint : Parcelable {

    fun toCurrentParentSource(): EditViewModel.CurrentParentSource.Set

    @Parcelize
    data class Instance(val instanceKey: InstanceKey, val projectState: ProjectState) : EditParentHint {

        /**
         * The instance's task is the parent in both cases; with Override, the given shared project
         * is also passed on.
         */
        override fun toCurrentParentSource() = when (projectState) {
            ProjectState.Inherit -> EditViewModel.CurrentParentSource.Set.Inherit(instanceKey.taskKey)
            is ProjectState.Override -> EditViewModel.CurrentParentSource.Set.Override(instanceKey.taskKey, projectState.projectKey)
        }

        /**
         * Parcelable as well, since it travels inside Instance.
         */
        sealed interface ProjectState : Parcelable {

            @Parcelize
            object Inherit : ProjectState

            @Parcelize
            data class Override(val projectKey: ProjectKey.Shared) : ProjectState
        }
    }

    @Parcelize
    data class Task(val currentParentSource: EditViewModel.CurrentParentSource.Set.HasTask) : EditParentHint {

        override fun toCurrentParentSource() = currentParentSource
    }

    @Parcelize
    data class Project(val projectKey: ProjectKey<*>) : EditParentHint {

        /**
         * A project with no parent task.
         */
        override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.Set.NoTask(projectKey)
    }
}
