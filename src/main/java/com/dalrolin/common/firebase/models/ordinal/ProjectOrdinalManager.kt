package com.dalrolin.common.firebase.models.ordinal

import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Ordinal

/**
 * A shared project's ordinals: those of instances shown in the project's group, and those of child
 * tasks under a parent task.
 */
class ProjectOrdinalManager(
        callbacks: Callbacks,
        project: SharedProject,
        instanceOrdinalEntries: MutableList<ProjectOrdinalManagerInstanceDelegate.OrdinalEntry>,
        taskOrdinalEntries: MutableList<ProjectOrdinalManagerTaskDelegate.OrdinalEntry>,
) {

    /**
     * The instance delegate only reads the entries it is given.
     */
    private val instanceDelegate = ProjectOrdinalManagerInstanceDelegate(instanceOrdinalEntries)

    private val taskDelegate = ProjectOrdinalManagerTaskDelegate(callbacks, project, taskOrdinalEntries)

    /**
     * Tells only of task ordinal changes; the instance delegate has no manager.
     */
    val invalidatableManager get() = taskDelegate.invalidatableManager

    fun setTaskOrdinal(key: ProjectOrdinalManagerTaskDelegate.Key, ordinal: Ordinal, now: ExactTimeStamp.Local) =
            taskDelegate.setOrdinal(key, ordinal, now)

    // The three helpers below let a task's ordinal manager read the project's instance entries.

    fun getIdentityValueTaskHelper(key: ProjectOrdinalManagerInstanceDelegate.Key) = instanceDelegate.getIdentityValue(key)

    fun getSimilarityOrdinalTaskHelper(key: ProjectOrdinalManagerInstanceDelegate.Key) = instanceDelegate.getSimilarityOrdinal(key)

    fun getRecentOrdinalTaskHelper() = instanceDelegate.getRecentOrdinal()

    /**
     * Instance entries are added through these callbacks, since this manager only reads them.
     */
    interface Callbacks : ProjectOrdinalManagerTaskDelegate.Callbacks {

        fun addOrdinalEntry(ordinalEntry: ProjectOrdinalManagerInstanceDelegate.OrdinalEntry)
    }
}
