/*
 * Models the choice of a parent for an item being edited as a small immutable state machine: no
 * parent task (with or without a project), or a parent task whose project is either inherited or
 * explicitly overridden. Each transition returns a new state, or the same instance when the input
 * matches what is already held. Every state can be turned into a dialog parent state, a view-model
 * parent source, or a parcelable StateKey built only from keys. When a parent task is dropped, its
 * clearParentTaskData supplies the project and the schedules to carry over.
 */
package com.dalrolin.checkme.gui.edit

import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.mvi.DialogState
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.dalrolin.treeadapter.ForceDataClass

import kotlinx.parcelize.Parcelize

sealed interface CompatParentState {

    abstract val project: CompatProject?
    abstract val task: CompatTask?
    abstract val showProjectField: Boolean

    abstract fun setProject(project: CompatProject): CompatParentState

    abstract fun setTask(task: CompatTask): HasTask

    /**
     * Destructures clearParentTaskData as project, non-child schedules, assignees, child
     * schedules, and removes duplicates from both schedule lists. Assignees are kept only when
     * this state's project equals that cleared project, otherwise the set is empty. The result is
     * null whenever there is no task or the task has no clearParentTaskData.
     */
    val scheduleReplacementData: ScheduleReplacementData?
        get() = task?.clearParentTaskData?.let { (clearedParentTaskDataProject, clearedParentTaskDataNotChildSchedules, clearedParentTaskDataAssignedTo, clearedParentTaskDataChildSchedules) ->
            ScheduleReplacementData(clearedParentTaskDataNotChildSchedules.distinct(), clearedParentTaskDataChildSchedules.distinct(), clearedParentTaskDataAssignedTo.takeIf { project == clearedParentTaskDataProject } ?: setOf())
        }

    abstract fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State

    abstract fun toCurrentParentSource(): EditViewModel.CurrentParentSource.Set

    abstract fun setTaskKey(taskKey: TaskKey): EditViewModel.CurrentParentSource.Set.HasTask

    abstract val stateKey: StateKey

    object NoTaskNoProject : NoTask() {

        override val project: Nothing? = null

        /**
         * With no project chosen there is nothing to override, so selecting a task always inherits
         * its project.
         */
        override fun setTask(task: CompatTask): Inherit = Inherit(task)

        override fun setProject(project: CompatProject) = NoTaskHasProject(project)

        override fun setTaskKey(taskKey: TaskKey) = EditViewModel.CurrentParentSource.Set.Inherit(taskKey)

        override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.Set.NoTask(null)

        override val stateKey get() = StateKey

        /**
         * equals and hashCode delegate to Any's identity-based versions, so this single key equals
         * only itself.
         */
        @Parcelize
        @Suppress("EqualsOrHashCode")
        object StateKey : CompatParentState.StateKey {

            override fun hashCode() = super.hashCode()

            override fun equals(other: Any?) = super.equals(other)
        }
    }

    data class NoTaskHasProject(override val project: CompatProject) : NoTask() {

        /**
         * For example, with project A held, a task in project B gives Override(task, A), while a
         * task in A gives Inherit(task).
         */
        override fun setTask(task: CompatTask): HasTask {
            return if (project.let { it.projectKey != task.projectKey })
                Override(task, project)
            else
                Inherit(task)
        }

        /**
         * Returning this for an equal project keeps the state unchanged instead of building an
         * equal copy.
         */
        override fun setProject(project: CompatProject) = if (project != this.project)
            NoTaskHasProject(project)
        else
            this

        /**
         * Unlike setTask, this does not compare the task's project and always produces Override
         * with the held project key.
         */
        override fun setTaskKey(taskKey: TaskKey) = EditViewModel.CurrentParentSource.Set.Override(taskKey, project.projectKey)

        override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.Set.NoTask(project.projectKey)

        override val stateKey get() = StateKey(project.projectKey)

        @Parcelize
        data class StateKey(private val projectKey: ProjectKey<*>) : CompatParentState.StateKey
    }

    /**
     * Base for parentless states: the project field is always shown and task is always null.
     */
    sealed class NoTask : CompatParentState {

        final override val showProjectField = true

        final override val task: Nothing? = null

        /**
         * Because task is null here, the inherited getter always yields null.
         */
        override val scheduleReplacementData get() = super.scheduleReplacementData

        override fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State {
            return DialogState.SaveDelegateProvider.Parent.State.NoTask(project?.projectKey)
        }

        abstract override fun setProject(project: CompatProject): NoTask

        abstract override fun toCurrentParentSource(): EditViewModel.CurrentParentSource.Set.NoTask
    }

    sealed class HasTask : CompatParentState {

        /**
         * The project field is hidden while the task's project is inherited and shown when it is
         * overridden.
         */
        final override val showProjectField get() = !inherit

        abstract override val task: CompatTask

        abstract val inherit: Boolean

        /**
         * Maps a nullable project to the matching parentless variant.
         */
        protected fun toNoTask(project: CompatProject?): NoTask {
            return if (project != null) NoTaskHasProject(project) else NoTaskNoProject
        }

        abstract fun clearProject(): HasTask

        abstract fun setInherit(inherit: Boolean): HasTask

        /**
         * Clearing the task runs the same fallback as onSchedulesSet.
         */
        fun clearTask(): NoTask = onSchedulesSet()

        abstract fun onSchedulesSet(): NoTask

        abstract override fun setProject(project: CompatProject): HasTask

        abstract override fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State.HasTask

        override val scheduleReplacementData get() = super.scheduleReplacementData
    }

    data class Override(override val task: CompatTask, override val project: CompatProject?) : HasTask() {

        override val inherit = false

        override fun setTask(task: CompatTask) = if (task == this.task) this else Override(task, project)

        override fun setProject(project: CompatProject) = setProjectHelper(project)

        override fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State.Override {
            return DialogState.SaveDelegateProvider.Parent.State.Override(task.taskKey, project?.projectKey)
        }

        override fun clearProject() = setProjectHelper(null)

        /**
         * Passing null removes the explicit project but stays in Override, and an unchanged
         * project returns this.
         */
        private fun setProjectHelper(project: CompatProject?): HasTask = if (project != this.project)
            Override(task, project)
        else
            this

        /**
         * Switching to inherit discards the explicit project, since Inherit holds none.
         */
        override fun setInherit(inherit: Boolean) = if (inherit) Inherit(task) else this

        /**
         * Falls back to a parentless state that keeps the overridden project, or NoTaskNoProject
         * when it is null.
         */
        override fun onSchedulesSet() = toNoTask(project)

        override val stateKey get() = StateKey(task.taskKey, project?.projectKey)

        override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.Set.Override(task.taskKey, project?.projectKey)

        override fun setTaskKey(taskKey: TaskKey) = EditViewModel.CurrentParentSource.Set.Override(taskKey, project?.projectKey)

        @Parcelize
        data class StateKey(val taskKey: TaskKey, val projectKey: ProjectKey<*>?) : CompatParentState.StateKey
    }

    data class Inherit(override val task: CompatTask) : HasTask() {

        override val inherit = true

        override val project: Nothing? = null

        override fun setTask(task: CompatTask) = if (task == this.task) this else Inherit(task)

        /**
         * Inherit has no project of its own, so setting one throws; callers must first move to
         * Override through setInherit(false).
         */
        override fun setProject(project: CompatProject): Nothing {
            throw InvalidParentStateTransitionException()
        }

        override fun clearProject(): Nothing {
            throw InvalidParentStateTransitionException()
        }

        /**
         * Leaving inherit mode starts Override with no project selected.
         */
        override fun setInherit(inherit: Boolean) = if (inherit) this else Override(task, null)

        /**
         * Takes the project from the task's clearParentTaskData, and the !! throws
         * NullPointerException when the task has none.
         */
        override fun onSchedulesSet() = toNoTask(task.clearParentTaskData!!.first)

        override fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State.Inherit {
            return DialogState.SaveDelegateProvider.Parent.State.Inherit(task.taskKey)
        }

        override val stateKey get() = StateKey(task.taskKey)

        override fun toCurrentParentSource() = EditViewModel.CurrentParentSource.Set.Inherit(task.taskKey)

        override fun setTaskKey(taskKey: TaskKey) = EditViewModel.CurrentParentSource.Set.Inherit(taskKey)

        @Parcelize
        data class StateKey(val taskKey: TaskKey) : CompatParentState.StateKey
    }

    /**
     * Schedules and assignees to reapply after the parent is removed, as computed by
     * scheduleReplacementData.
     */
    data class ScheduleReplacementData(
            val notChildSchedules: List<ScheduleDataWrapper>,
            val childSchedules: List<ScheduleDataWrapperChild>,
            val assignedTo: Set<UserKey>
    )

    @Suppress("KDocMissingDocumentation")
    class InvalidParentStateTransitionException : Exception()

    /**
     * Parcelable key whose variants hold only task and project keys, so two states with the same
     * keys yield equal keys.
     */
    interface StateKey : ForceDataClass, Parcelable
}
