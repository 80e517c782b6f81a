/*
 * Keeps a newest-first history of parent choices, capped at 1,000 entries, in memory and in Paper
 * storage, and turns it into relevance weights for projects, tasks and instances. init must have
 * loaded the stored list before addEntry or any weight query runs, because entries is lateinit.
 * Each added entry is put first, the list is trimmed, and the whole list is written back. A weight
 * is the sum of 0.95^index over the matching entries, so recent entries count most.
 */
package com.dalrolin.checkme

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.firebase.cacheRxPaper
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.ignore
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import com.pacoworks.rxpaper2.readNoErrors
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlin.math.pow

object ParentHistory {

    private const val MAX_ENTRIES = 1_000

    /**
     * Assigned only when the Storage read subscribed in init emits; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var entries: List<Entry>

    fun init() = ignore(Storage.instance.initial.subscribeBy { entries = it })

    fun addEntry(entry: Entry) {
        // Entries that name nothing are never stored, so they neither take a slot nor add weight.
        if (!entry.isNotEmpty()) return

        // A new list is built and reassigned rather than edited in place; with 1,000 entries, the
        // new one lands at index 0 and the oldest is dropped.
        entries = entries.toMutableList()
            .apply { add(0, entry) }
            .take(MAX_ENTRIES)

        Storage.instance.write(entries)
    }

    // newest entries come first, so each older entry weighs 0.95 times the previous one
    private fun getWeightedEntries() = entries.mapIndexed { index, entry -> 0.95.pow(index) to entry }

    /**
     * Example: matches at index 0 and 2 give 1.0 + 0.9025 = 1.9025; no match at all gives 0.0.
     */
    private inline fun getWeight(matches: Entry.() -> Boolean) = getWeightedEntries().filter { it.second.matches() }
        .sumOf { it.first }

    private fun getProjectWeight(projectKey: ProjectKey.Shared) = getWeight { matchesProjectKey(projectKey) }

    /**
     * Private projects always weigh 0.0, since Entry only compares against shared project keys.
     */
    fun getProjectWeight(projectKey: ProjectKey<*>) = when (projectKey) {
        is ProjectKey.Shared -> getProjectWeight(projectKey)
        is ProjectKey.Private -> 0.0
    }

    fun getTaskWeight(task: Task): Double {
        // The instance key is used only when the task yields exactly one instance; otherwise it is
        // null and only task key matches count.
        val instanceKey = task.getInstances(null, null, noOpInstanceInfoComparator)
            .singleOrNull()
            ?.instanceKey

        return getWeight { matchesTask(task.taskKey, instanceKey) }
    }

    fun getInstanceWeightMap(domainFactory: DomainFactory): Map<InstanceKey, Double> {
        // Each entry adds its weight to every instance key it returns, and repeats are summed; a
        // key found at index 0 and 1 weighs 1.0 + 0.95 = 1.95.
        return getWeightedEntries().flatMap { (weight, entry) -> entry.getInstanceKeys(domainFactory).map { weight to it } }
            .groupBy({ it.second }, { it.first })
            .mapValues { it.value.sum() }
    }

    interface Storage {

        companion object {

            /**
             * Mutable, so another Storage can be assigned before init; ParentHistory always reads
             * and writes through the current value.
             */
            var instance: Storage = Impl()

        }

        val initial: Single<List<Entry>>

        fun write(entries: List<Entry>)

        class Impl : Storage {

            private val book by lazy { cacheRxPaper(PAPER_BOOK) }

            override val initial
                get() = book.readNoErrors<List<Entry>>(PAPER_KEY).defaultIfEmpty(listOf())

            override fun write(entries: List<Entry>) {
                // The returned Completable is subscribed and not awaited.
                book.write(PAPER_KEY, entries)
                    .subscribe()
            }

            companion object {

                private const val PAPER_BOOK = "parentHistory2"

                private const val PAPER_KEY = "parentHistory2"
            }
        }
    }

    sealed class Entry {

        companion object {

            /**
             * Returns null when the task is absent or has zero or several instances.
             */
            protected fun getSingleInstanceKey(domainFactory: DomainFactory, taskKey: TaskKey): InstanceKey? {
                val task = domainFactory.getTaskIfPresent(taskKey) ?: return null

                return task.getInstances(null, null, noOpInstanceInfoComparator)
                    .singleOrNull()
                    ?.instanceKey
            }
        }

        abstract fun isNotEmpty(): Boolean

        abstract fun matchesTask(taskKey: TaskKey, instanceKey: InstanceKey?): Boolean

        abstract fun matchesProjectKey(projectKey: ProjectKey.Shared): Boolean

        abstract fun getInstanceKeys(domainFactory: DomainFactory): Set<InstanceKey>

        class EditActivity(
            private val taskKey: TaskKey?,
            private val projectKey: ProjectKey.Shared?,
            val instanceKeys: Set<InstanceKey> = setOf()
        ) : Entry() {

            override fun isNotEmpty() = taskKey != null || projectKey != null || instanceKeys.isNotEmpty()

            override fun matchesTask(taskKey: TaskKey, instanceKey: InstanceKey?) =
                this.taskKey == taskKey || (instanceKey?.let { it in instanceKeys } ?: false)

            override fun matchesProjectKey(projectKey: ProjectKey.Shared) = this.projectKey == projectKey

            override fun getInstanceKeys(domainFactory: DomainFactory): Set<InstanceKey> {
                // The task's single instance key, when there is one, is added to the stored
                // instance keys.
                return taskKey?.let { getSingleInstanceKey(domainFactory, it) }
                    ?.let { instanceKeys + it } ?: instanceKeys
            }
        }

        class Join(private val joinTaskKey: TaskKey, private val editActivityEntry: EditActivity) : Entry() {

            override fun matchesTask(taskKey: TaskKey, instanceKey: InstanceKey?) =
                joinTaskKey == taskKey || editActivityEntry.matchesTask(taskKey, instanceKey)

            /**
             * Always non-empty, because it always carries a join task key.
             */
            override fun isNotEmpty() = true

            override fun matchesProjectKey(projectKey: ProjectKey.Shared) =
                editActivityEntry.matchesProjectKey(projectKey)

            override fun getInstanceKeys(domainFactory: DomainFactory) =
                editActivityEntry.getInstanceKeys(domainFactory)
                    .plus(getSingleInstanceKey(domainFactory, joinTaskKey).let { listOfNotNull(it) })
        }

        class EditInstances(private val parentInstanceKey: InstanceKey) : Entry() {

            override fun isNotEmpty() = true

            /**
             * Matching uses only the instance key, so the task key is ignored and a null instance
             * key never matches.
             */
            override fun matchesTask(taskKey: TaskKey, instanceKey: InstanceKey?) = instanceKey == parentInstanceKey

            override fun matchesProjectKey(projectKey: ProjectKey.Shared) = false

            override fun getInstanceKeys(domainFactory: DomainFactory) = setOf(parentInstanceKey)
        }
    }
}
