/*
 * Keeps a task's ordinal entries in its JSON and reports changes through addValue, converting
 * between model entries and JSON in both directions.
 */
package firebase.records.ordinal

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager
import com.dalrolin.common.firebase.records.ordinal.OrdinalDiff
import com.dalrolin.common.utils.TaskKey

class TaskOrdinalDelegate(
        private val taskKey: TaskKey,
        private val taskJson: TaskJson,
        private val databaseWrapper: DatabaseWrapper,
        private val addValue: (String, Any?) -> Unit
) {

    val entries
        get() = taskJson.ordinalEntries.mapValues { TaskOrdinalManager.Entry.fromJson(it.value) }

    fun setEntries(entries: Map<String, TaskOrdinalManager.Entry>) {
        // Entries are turned into JSON first, so that the diff compares JSON with JSON.
        val json = entries.mapValues { it.value.toJson() }.toMutableMap()
        // Taken before the swap below, while the JSON still holds the old entries.
        val ordinalDiff = OrdinalDiff.diff(taskJson.ordinalEntries, json)

        taskJson.ordinalEntries = json

        ordinalDiff.write("ordinalEntries", addValue)
    }

    fun addEntry(entry: TaskOrdinalManager.Entry) {
        val json = entry.toJson()
        // A fresh id from the database wrapper becomes both the map key and the last part of the
        // written path.
        val id = databaseWrapper.newTaskOrdinalEntryId(taskKey)

        taskJson.ordinalEntries[id] = json

        addValue("ordinalEntries/$id", json)
    }
}
