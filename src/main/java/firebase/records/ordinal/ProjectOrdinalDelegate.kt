/*
 * Keeps a shared project's instance and task ordinal entries in the project JSON and reports each
 * change through addValue as a relative path and a value. The getters rebuild model entries from
 * the JSON on every read. The set methods diff the old and new maps, replace the JSON map, and
 * then let the diff write its changes under the map's key. The add methods take a fresh id from
 * the database wrapper, store the entry under it and report that single path.
 */
package firebase.records.ordinal

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.projects.SharedProjectJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceEntryJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalTaskEntryJson
import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManagerInstanceDelegate
import com.dalrolin.common.firebase.models.ordinal.ProjectOrdinalManagerTaskDelegate
import com.dalrolin.common.firebase.records.ordinal.OrdinalDiff
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.mapValuesNotNull

class ProjectOrdinalDelegate(
        private val projectKey: ProjectKey.Shared,
        private val projectJson: SharedProjectJson,
        private val databaseWrapper: DatabaseWrapper,
        private val addValue: (String, Any?) -> Unit
) {

    /**
     * Rebuilt on each access, so changes to the JSON show up on the next read.
     */
    val instanceOrdinalEntries: Map<String, ProjectOrdinalManagerInstanceDelegate.OrdinalEntry>
        get() {
            return projectJson.ordinalEntries2.mapValues {
                ProjectOrdinalManagerInstanceDelegate.OrdinalEntry.fromJson(it.value)
            }
        }

    val taskOrdinalEntries: Map<String, ProjectOrdinalManagerTaskDelegate.OrdinalEntry>
        get() {
            return projectJson.taskOrdinalEntries.mapValuesNotNull {
                ProjectOrdinalManagerTaskDelegate.OrdinalEntry.fromJson(it.value)
            }
        }

    fun setInstanceOrdinalEntries(ordinalEntries: Map<String, ProjectOrdinalInstanceEntryJson>) {
        // The diff has to be taken before the JSON map is replaced; otherwise it would compare the
        // new map with itself.
        val ordinalDiff = OrdinalDiff.diff(projectJson.ordinalEntries2, ordinalEntries)

        // A fresh mutable copy is stored, so the caller's map is not shared with the JSON.
        projectJson.ordinalEntries2 = ordinalEntries.toMutableMap()

        ordinalDiff.write("ordinalEntries2", addValue)
    }

    fun setTaskOrdinalEntries(ordinalEntries: Map<String, ProjectOrdinalTaskEntryJson>) {
        val ordinalDiff = OrdinalDiff.diff(projectJson.taskOrdinalEntries, ordinalEntries)

        projectJson.taskOrdinalEntries = ordinalEntries.toMutableMap()

        ordinalDiff.write("taskOrdinalEntries", addValue)
    }

    fun addInstanceOrdinalEntry(projectOrdinalEntryJson: ProjectOrdinalInstanceEntryJson) {
        // The same id is used as the local map key and in the written path, so both stay in step.
        val id = databaseWrapper.newProjectInstanceOrdinalEntryId(projectKey)

        projectJson.ordinalEntries2[id] = projectOrdinalEntryJson

        // The path is relative; e.g. id abc writes to ordinalEntries2/abc.
        addValue("ordinalEntries2/$id", projectOrdinalEntryJson)
    }

    fun addTaskOrdinalEntry(projectOrdinalEntryJson: ProjectOrdinalTaskEntryJson) {
        val id = databaseWrapper.newProjectTaskOrdinalEntryId(projectKey)

        projectJson.taskOrdinalEntries[id] = projectOrdinalEntryJson

        addValue("taskOrdinalEntries/$id", projectOrdinalEntryJson)
    }
}
