package com.dalrolin.checkme.gui.edit.delegates

import android.content.Intent
import android.net.Uri
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.extensions.EditTaskData
import com.dalrolin.checkme.domainmodel.extensions.saveTask
import com.dalrolin.checkme.gui.edit.EditActivity
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.mvi.DialogState
import com.dalrolin.checkme.gui.edit.mvi.EditDataProvider
import com.dalrolin.checkme.gui.utils.runningactivities.RunningActivities
import com.dalrolin.common.utils.TaskKey
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

/**
 * Saves what the edit screen holds, as the parameters it was opened with ask: a new task (also for
 * a new parent or a copy), the edited task, or a new task the joined tasks go under.
 */
sealed class EditDelegate {

    companion object {

        /**
         * Create and Copy both save a new task and announce it.
         */
        fun fromParameters(editDataProvider: EditDataProvider) = when (val editParameters = editDataProvider.editParameters) {
            is EditParameters.Create, is EditParameters.Copy -> Create(true)
            // the other edit screen gets the new parent back, so nothing else follows
            is EditParameters.CreateParent -> Create(false)
            is EditParameters.Edit -> Edit(editParameters.taskKey)
            is EditParameters.Join -> Join(editParameters.joinables)
        }
    }

    /**
     * null saves a new task; a key saves over that task.
     */
    protected abstract val editedTaskKey: TaskKey?

    protected open val joinables: List<EditParameters.Join.Joinable>? = null

    // a new task is announced, unless it is opened at once
    protected abstract val showSnackbar: Boolean

    fun createTask(
        saveDelegate: DialogState.SaveDelegateProvider.Delegate,
        createParameters: CreateParameters,
        andOpen: Boolean,
        editDataProvider: EditDataProvider,
    ): Single<ResultAndNextStep> {
        // Asked first, since both the parent and the note flag below depend on it.
        val parentState = saveDelegate.getDialogParentState(editDataProvider)

        // An empty note is saved as no note.
        val editTaskData = EditTaskData(
            createParameters.name,
            createParameters.note.takeIf { it.isNotEmpty() },
            createParameters.imageData,
            parentState,
            saveDelegate.notChildSchedules,
            saveDelegate.childSchedules,
            saveDelegate.assignedTo,
            // the note switch is hidden under a parent task, where a task is never a note
            parentState is DialogState.SaveDelegateProvider.Parent.State.NoTask && saveDelegate.note,
            joinables?.let { EditTaskData.Join(it, saveDelegate.joinAllInstances, saveDelegate.preserveProjects) },
        )

        // andOpen wins over showSnackbar; null means nothing follows the save.
        val nextStep = when {
            andOpen -> ResultAndNextStep.NextStep.LAUNCH_ACTIVITY
            showSnackbar -> ResultAndNextStep.NextStep.SHOW_SNACKBAR
            else -> null
        }

        // The Single gives the saved task's key, new or edited.
        return editDataProvider.domainUpdater
            .saveTask(DomainListenerManager.NotificationType.All, editedTaskKey, editTaskData)
            .map { ResultAndNextStep(nextStep, CreateResult(it)) }
            // the screen closes on the result
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * showSnackbar is false only for a new parent; see fromParameters.
     */
    class Create(override val showSnackbar: Boolean) : EditDelegate() {

        override val editedTaskKey: TaskKey? = null
    }

    /**
     * An edited task is never announced.
     */
    class Edit(override val editedTaskKey: TaskKey) : EditDelegate() {

        override val showSnackbar = false
    }

    /**
     * The joined tasks go under a new task, and that task is announced.
     */
    class Join(override val joinables: List<EditParameters.Join.Joinable>) : EditDelegate() {

        override val editedTaskKey: TaskKey? = null

        override val showSnackbar = true
    }

    /**
     * note may be empty; createTask then saves no note.
     */
    class CreateParameters(val name: String, val note: String, val imageData: ImageData) {

        sealed interface ImageData {

            object NoOp : ImageData

            object Remove : ImageData

            // the image of the copied task
            class Copy(val uuid: String, val downloadUrl: String?) : ImageData

            // a photo or a picked image: the file's path if it is one, and its uri
            class Add(val value: Pair<String?, Uri>) : ImageData
        }
    }

    /**
     * taskKey is the task just saved.
     */
    class CreateResult(val taskKey: TaskKey) {

        // the saved task, in the screen that shows a task, unless this activity's task already shows it
        fun getIntents(descriptors: List<RunningActivities.Descriptor>): List<Intent> =
            if (RunningActivities.Descriptor.Task(taskKey) in descriptors)
                listOf()
            else
                listOf(EditActivity.getParametersIntent(EditParameters.Edit(taskKey)))
    }

    /**
     * With nextStep null, only the result comes back.
     */
    class ResultAndNextStep(val nextStep: NextStep?, val createResult: CreateResult) {

        enum class NextStep { LAUNCH_ACTIVITY, SHOW_SNACKBAR }
    }
}
