package com.dalrolin.checkme.gui.edit

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.utils.getParcelableExtraSafe
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import kotlinx.parcelize.Parcelize

/**
 * What the edit screen was opened for: a new task, a new parent for another edit screen, an
 * existing task, a copy, or a join of several tasks.
 */
sealed class EditParameters : Parcelable {

    /**
     * Builds parameters from how the screen was started.
     */
    companion object {

        /**
         * The parameters an intent carries; a shortcut intent carries only a parent task id, and
         * a plain launch creates a task with no parent.
         */
        fun fromIntent(intent: Intent): EditParameters = intent.getParcelableExtraSafe(EditActivity.KEY_PARAMETERS)
            ?: intent.getStringExtra(EditActivity.KEY_PARENT_TASK)?.let {
                // A shortcut starts a new task under the shortcut's task.
                Create(EditParentHint.Task(EditViewModel.CurrentParentSource.Set.Inherit(TaskKey.fromShortcut(it))))
            }
            ?: Create()
    }

    /**
     * How the edit view model starts.
     */
    abstract val startParameters: EditViewModel.StartParameters

    /**
     * Where the edit screen gets the task's current parent.
     */
    abstract val currentParentSource: EditViewModel.CurrentParentSource

    /**
     * By default no image is shown at start.
     */
    open val initialImageState: InitialImageState get() = InitialImageState.None

    /**
     * Only Create and Copy offer saving and opening the new task.
     */
    open val showSaveAndOpen get() = false

    /**
     * Tasks that can't be picked as parent.
     */
    val excludedTaskKeys get() = startParameters.excludedTaskKeys

    /**
     * Where the first image shown comes from.
     */
    sealed interface InitialImageState {

        object None : InitialImageState

        object FromTask : InitialImageState

        class FromUri(val uri: Uri) : InitialImageState
    }

    /**
     * A new task, with an optional hint for where it goes.
     */
    @Parcelize
    class Create(private val hint: EditParentHint? = null) : EditParameters() {

        // a task under another task or in a reminder gets no schedule of its own by default
        override val startParameters
            get() = EditViewModel.StartParameters.Create(
                (hint as? EditParentHint.Instance)?.instanceKey,
                EditViewModel.ScheduleParameters.Normal(null, hint == null || hint is EditParentHint.Project),
            )

        /**
         * Without a hint the task has no parent.
         */
        override val currentParentSource get() = hint?.toCurrentParentSource() ?: EditViewModel.CurrentParentSource.Set.NoTask(null)

        override val showSaveAndOpen get() = true
    }

    /**
     * A new parent for the task of another edit screen: it takes that task's schedules and
     * assignees, and the other screen gets it back as its parent task.
     */
    @Parcelize
    class CreateParent(
        private val hint: EditParentHint?,
        private val parentScheduleState: CompatParentScheduleState,
        private val childSchedules: List<ScheduleDataChild>,
        val nameHint: String?,
        private val saveAsNote: Boolean,
    ) : EditParameters() {

        /**
         * Schedules and note setting come from the other screen, not defaults.
         */
        override val startParameters
            get() = EditViewModel.StartParameters.Create(
                (hint as? EditParentHint.Instance)?.instanceKey,
                EditViewModel.ScheduleParameters.Override(parentScheduleState, childSchedules, saveAsNote),
            )

        /**
         * Without a hint the new parent task has no parent.
         */
        override val currentParentSource get() = hint?.toCurrentParentSource() ?: EditViewModel.CurrentParentSource.Set.NoTask(null)
    }

    /**
     * Edits an existing task.
     */
    @Parcelize
    class Edit(val taskKey: TaskKey) : EditParameters() {

        /**
         * The task is read by key through a CopySource, as Copy does.
         */
        override val startParameters
            get() = EditViewModel.StartParameters.TaskOrInstance(Copy.CopySource(taskKey), EditViewModel.ScheduleParameters.FromTaskData)

        /**
         * The parent is the task's own.
         */
        override val currentParentSource get() = EditViewModel.CurrentParentSource.FromTask(taskKey)

        /**
         * Starts from the task's own image.
         */
        override val initialImageState get() = InitialImageState.FromTask
    }

    /**
     * A new task copied from an existing one.
     */
    @Parcelize
    class Copy(val copySource: CopySource) : EditParameters() {

        /**
         * A copy of the task with this key.
         */
        constructor(taskKey: TaskKey) : this(CopySource(taskKey))

        override val startParameters
            get() = EditViewModel.StartParameters.TaskOrInstance(copySource, EditViewModel.ScheduleParameters.FromTaskData)

        /**
         * The copy starts under the source task's parent.
         */
        override val currentParentSource get() = EditViewModel.CurrentParentSource.FromTask(copySource.taskKey)

        /**
         * The copy starts with the source's image.
         */
        override val initialImageState get() = InitialImageState.FromTask

        /**
         * The copy is a new task, so it can be opened after saving.
         */
        override val showSaveAndOpen get() = true

        /**
         * The task to read data from.
         */
        @Parcelize
        data class CopySource(val taskKey: TaskKey) : Parcelable
    }

    /**
     * Joins several tasks into one.
     */
    @Parcelize
    class Join(val joinables: List<Joinable>) : EditParameters() {

        /**
         * The tasks and reminders to join.
         */
        override val startParameters get() = EditViewModel.StartParameters.Join(joinables)

        /**
         * The parent is taken from the tasks being joined.
         */
        override val currentParentSource get() = EditViewModel.CurrentParentSource.FromJoinables

        /**
         * A task to join, and the reminder it was picked in, if any.
         */
        @Parcelize
        data class Joinable(val taskKey: TaskKey, val instanceKey: InstanceKey? = null) : Parcelable
    }
}
