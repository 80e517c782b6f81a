package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.project.OwnedProjectRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey

/**
 * A project this user's data holds; its root task ids list the top-level tasks it loads.
 */
abstract class OwnedProject(
        private val projectRecord: OwnedProjectRecord<*>,
        private val rootTaskProvider: RootTaskProvider,
) {

    abstract val projectKey: ProjectKey<*>

    // A project stored without an ordinal sorts by when it was made.
    val ordinal get() = projectRecord.ordinal ?: Ordinal(projectRecord.startTime.toBigDecimal())

    /**
     * Only this project's tasks whose dependencies are loaded; the provider may hold tasks of
     * other projects.
     */
    val allDependenciesLoadedTasks get() = rootTaskProvider.tasks.values.filter { it.dependenciesLoaded && it.projectKey == projectKey }

    val rootTaskParentDelegate get() = projectRecord.rootTaskParentDelegate

    fun setOrdinal(ordinal: Ordinal) {
        projectRecord.ordinal = ordinal
    }

    /**
     * A project stored before offsets were kept gets the offset of its start time here.
     */
    fun fixOffsets() {
        // Runs only when no offset is stored, so a stored offset is never replaced.
        if (projectRecord.startTimeOffset == null)
            projectRecord.startTimeOffset = ExactTimeStamp.Local(projectRecord.startTime).toOffset().offset
    }

    interface RootTaskProvider {

        val tasks: Map<TaskKey, Task>

        /**
         * A lazy sequence, walked anew on each use.
         */
        val allExistingInstances: Sequence<Instance> get() = tasks.values.asSequence().flatMap { it.existingInstances.values }
    }
}
