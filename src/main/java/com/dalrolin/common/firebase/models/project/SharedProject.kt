/*
 * Describes a shared project whose end time is read from its backing record, and builds that
 * project's ordinal manager. The factory fills the manager with the instance and task ordinal
 * entries already stored in the record. Callbacks write each new entry back to the record as JSON.
 */
package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManager
import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManagerInstanceDelegate
import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManagerTaskDelegate
import com.dalrolin.common.firebase.records.project.SharedProjectRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.Endable
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

interface SharedProject : Project<ProjectType.Shared>, Endable {

    val splitEntries: Set<TimeStamp>

    override val projectKey: ProjectKey.Shared

    override val name: String

    /**
     * Stays null until the record has an endTime; once set, the time is wrapped as a local exact
     * timestamp.
     */
    override val endExactTimeStamp get() = sharedProjectRecord.endTime?.let { ExactTimeStamp.Local(it) }

    val sharedProjectRecord: SharedProjectRecord

    val projectOrdinalManager: ProjectOrdinalManager

    companion object {

        fun getProjectOrdinalManager(project: SharedProject, projectRecord: SharedProjectRecord): ProjectOrdinalManager {
            val callbacks = object : ProjectOrdinalManager.Callbacks {

                override fun addOrdinalEntry(ordinalEntry: ProjectOrdinalManagerInstanceDelegate.OrdinalEntry) {
                    // Instance entries are turned into JSON before the record stores them, apart
                    // from task entries.
                    projectRecord.ordinalDelegate.addInstanceOrdinalEntry(ordinalEntry.toJson())
                }

                override fun addOrdinalEntry(ordinalEntry: ProjectOrdinalManagerTaskDelegate.OrdinalEntry) {
                    // Task entries go to their own store in the record, so the two kinds never
                    // mix.
                    projectRecord.ordinalDelegate.addTaskOrdinalEntry(ordinalEntry.toJson())
                }
            }

            // toMutableList copies the record's map values into new lists, so the manager's lists
            // are not the record's own collections.
            return ProjectOrdinalManager(
                    callbacks,
                    project,
                    projectRecord.ordinalDelegate
                            .instanceOrdinalEntries
                            .values
                            .toMutableList(),
                    projectRecord.ordinalDelegate
                            .taskOrdinalEntries
                            .values
                            .toMutableList(),
            )
        }
    }
}
