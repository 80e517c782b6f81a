package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.project.OwnedProjectRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectType
import com.dalrolin.common.utils.TaskKey

/**
 * A project this user's data holds; its root task ids list the top-level tasks it loads.
 */
abstract class OwnedProject<T : ProjectType>(
        private val projectRecord: OwnedProjectRecord<T>,
        private val rootTaskProvider: RootTaskProvider,
) : Project<T> {

    override val projectKey get() = projectRecord.projectKey

    // A project stored without an ordinal sorts by when it was made.
    override val ordinal get() = projectRecord.ordinal ?: Ordinal(projectRecord.startTime.toBigDecimal())

    val allDependenciesLoadedTasks get() = rootTaskProvider.tasks.values.filter { it.dependenciesLoaded && it.projectKey == projectKey }

    val rootTaskParentDelegate get() = projectRecord.rootTaskParentDelegate

    override fun setOrdinal(ordinal: Ordinal) {
        projectRecord.ordinal = ordinal
    }

    /**
     * A project stored before offsets were kept gets the offset of its start time here.
     */
    override fun fixOffsets() {
        if (projectRecord.startTimeOffset == null)
            projectRecord.startTimeOffset = ExactTimeStamp.Local(projectRecord.startTime).toOffset().offset
    }

    interface RootTaskProvider {

        val tasks: Map<TaskKey, Task>

        val allExistingInstances get() = tasks.values.asSequence().flatMap { it.existingInstances.values }
    }
}
