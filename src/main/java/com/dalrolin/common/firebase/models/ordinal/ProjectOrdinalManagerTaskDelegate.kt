/*
 * Records and looks up task ordinals for a shared project, each keyed by a parent task and a set
 * of child task keys. setOrdinal appends an entry to the caller-supplied mutable list, passes it
 * to Callbacks and invalidates the cache manager. The lookup functions read that same list and
 * return the ordinal of the most recently updated matching entry. getMixedOrdinal chains those
 * lookups from strictest to loosest and falls back to the project's ordinal. Entries round-trip
 * through ProjectOrdinalTaskEntryJson via toJson and fromJson.
 */
package com.dalrolin.common.firebase.models.ordinal

import com.dalrolin.common.ErrorLogger
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalTaskEntryJson
import com.dalrolin.common.firebase.models.cache.ClearableInvalidatableManager
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.TaskKey

/**
 * ordinalEntries is the list that setOrdinal appends to and that every lookup scans, so changes
 * made to it by the caller are seen by both.
 */
class ProjectOrdinalManagerTaskDelegate(
    private val callbacks: Callbacks,
    private val project: SharedProject,
    private val ordinalEntries: MutableList<OrdinalEntry>
) {

    val invalidatableManager = ClearableInvalidatableManager()

    /**
     * Requires a non-null parent task key and an unpruned key, or check throws
     * IllegalStateException. Entries are only appended, so older entries for the same key remain
     * and lookups rely on the updated timestamp to prefer the newest.
     */
    fun setOrdinal(key: Key, ordinal: Ordinal, now: ExactTimeStamp.Local) {
        checkNotNull(key.parentTaskKey)

        check(!key.childrenHaveBeenPruned)

        val ordinalEntry = OrdinalEntry(key, Value(ordinal, now))
        ordinalEntries += ordinalEntry
        callbacks.addOrdinalEntry(ordinalEntry)

        // Invalidation comes after the list and the callback are updated, so anything recomputed
        // on invalidation sees the new entry.
        invalidatableManager.invalidate()
    }

    /**
     * Tries progressively looser matches: same parent task, then any shared child task, then the
     * most recently updated entry of any kind, and finally the project's own ordinal when
     * there are no entries.
     */
    fun getMixedOrdinal(childTasks: Collection<Task>, parentTask: Task): Ordinal {
        val matchKey = Key(childTasks, parentTask)

        val identityOrdinal = getIdentityOrdinal(matchKey)
        if (identityOrdinal != null) return identityOrdinal

        val similarityOrdinal = getSimilarityOrdinal(matchKey)
        if (similarityOrdinal != null) return similarityOrdinal

        val recentOrdinal = getRecentOrdinal()
        if (recentOrdinal != null) return recentOrdinal

        return project.ordinal
    }

    /**
     * Compares only the parent key and ignores child keys, so a key with a null parent matches
     * entries whose parent is also null.
     */
    fun getIdentityOrdinal(key: Key): Ordinal? =
        ordinalEntries.filter { it.key.parentTaskKey == key.parentTaskKey }
            .maxByOrNull { it.value.updated }
            ?.value
            ?.ordinal

    /**
     * Any overlap counts equally, so the newest entry wins regardless of overlap size. For search
     * {A,B}, entry {A} updated at 5 beats entry {A,B} updated at 3.
     */
    fun getSimilarityOrdinal(key: Key) =
        ordinalEntries.filter { it.key.childTaskKeys.intersect(key.childTaskKeys).isNotEmpty() }
            .maxByOrNull { it.value.updated }
            ?.value
            ?.ordinal

    /**
     * Returns null only when the list is empty.
     */
    fun getRecentOrdinal() = ordinalEntries.maxByOrNull { it.value.updated }?.value?.ordinal

    /**
     * Maps each child key to an aspect with aspectSelector, dropping nulls, then compares entries
     * by how many aspects they share with the search key.
     */
    private inner class Matcher<T>(
        private val mostInCommon: Boolean,
        private val name: String,
        private val aspectSelector: (TaskKey) -> T?
    ) {

        private fun toMatchElements(key: Key, matcher: Matcher<T>): Set<T> {
            return key.childTaskKeys.mapNotNull { taskKey ->
                matcher.aspectSelector(taskKey)
            }.toSet()
        }

        fun match(searchKey: Key): Ordinal? {
            val searchElements = toMatchElements(searchKey, this)
            // An empty search set could not share anything with any entry, so it ends the match
            // early.
            if (searchElements.isEmpty()) return null

            data class MatchData(val ordinalEntry: OrdinalEntry, val matchElements: Set<T>) {
                constructor(ordinalEntry: OrdinalEntry) : this(
                    ordinalEntry,
                    toMatchElements(
                        ordinalEntry.key,
                        this@Matcher
                    )
                )
            }

            val matchDatas = ordinalEntries.map { MatchData(it) }

            // group entries by how many elements they share with the search key
            val comparisonMap = matchDatas.groupBy { it.matchElements.intersect(searchElements).size }

            // Group 0 holds the entries with no shared aspects, and those never qualify.
            val positiveComparisonMap = comparisonMap.filterKeys { it > 0 }

            // For search aspects {x,y}, entry E1 shares 2 and was updated at 1, and E2 shares 1
            // and was updated at 9. With mostInCommon only E1's group is kept and E1 is chosen;
            // without it, E2 wins on recency.
            val matchingDatas = if (mostInCommon)
                positiveComparisonMap.maxByOrNull { it.key }?.value
            else
                positiveComparisonMap.values.flatten()

            // Returns null when no entry shares any aspect.
            return matchingDatas?.map { it.ordinalEntry }?.maxByOrNull { it.value.updated }?.value?.ordinal
        }
    }

    interface Callbacks {

        fun addOrdinalEntry(ordinalEntry: OrdinalEntry)
    }

    data class Key(
        val childTaskKeys: Set<TaskKey>,
        val parentTaskKey: TaskKey?, // maybe not here?
        val childrenHaveBeenPruned: Boolean = false
    ) {

        /**
         * Keys built from tasks are always marked as not pruned.
         */
        constructor(childTasks: Collection<Task>, parentTask: Task) : this(childTasks.map { it.taskKey }.toSet(), parentTask.taskKey, false)
    }

    data class OrdinalEntry(val key: Key, val value: Value) {

        /**
         * The child key set is stored as the keys of a map whose values are all true. The ordinal
         * is stored as a string and the timestamp as a long.
         */
        fun toJson() = ProjectOrdinalTaskEntryJson(
            key.childTaskKeys.associate { it.toJson() to true },
            value.ordinal.toString(),
            value.updated.long,
            key.parentTaskKey?.toJson(),
            key.childrenHaveBeenPruned
        )

        companion object {

            fun fromJson(json: ProjectOrdinalTaskEntryJson): OrdinalEntry? {
                // If the parent key fails to parse, the exception is logged and the whole entry is
                // dropped by returning null.
                val parentTaskKey = json.parentTaskKey?.let {
                    try {
                        TaskKey.fromJson(it)
                    } catch (e: Exception) {
                        ErrorLogger.instance.logException(ProjectTaskOrdinalException(e))

                        return null
                    }
                }

                val key = Key(
                    json.childTaskKeys.keys.map { TaskKey.fromJson(it) }.toSet(),
                    parentTaskKey,
                    json.childrenHaveBeenPruned
                )

                return OrdinalEntry(
                    key,
                    Value(
                        Ordinal.fromJson(json.ordinal),
                        ExactTimeStamp.Local(json.updated)
                    )
                )
            }
        }
    }

    data class Value(val ordinal: Ordinal, val updated: ExactTimeStamp.Local)

    private class ProjectTaskOrdinalException(cause: Exception) : Exception(cause)
}
