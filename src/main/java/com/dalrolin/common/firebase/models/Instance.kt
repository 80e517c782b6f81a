package com.dalrolin.common.firebase.models

import com.dalrolin.common.firebase.models.cache.InvalidatableCache
import com.dalrolin.common.firebase.models.interval.ScheduleInterval
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.InstanceRecord
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceInfo
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.noOpInstanceInfoComparator

/**
 * A task's occurrence at a schedule date-time. It exists once its record does; the first write
 * creates the record.
 */
class Instance(
        val task: Task,
        val instanceScheduleKey: InstanceScheduleKey,
        private var instanceRecord: InstanceRecord?,
) : InstanceInfo {

    /**
     * Built from the task key and the schedule key, so it stays the same when the instance is
     * moved to another date-time.
     */
    val instanceKey get() = InstanceKey(task.taskKey, instanceScheduleKey)

    val name get() = task.name

    val project get() = task.project

    val projectKey get() = task.projectKey

    val scheduleDate get() = instanceScheduleKey.scheduleDate

    /**
     * The time pair goes through the task's custom time provider on every read, so this follows
     * the provider's current answer.
     */
    val scheduleDateTime get() = DateTime(scheduleDate, task.customTimeProvider.getTime(instanceScheduleKey.scheduleTimePair))

    /**
     * Where it was moved to; otherwise where its parent task's instance is, for an instance under a
     * parent task; otherwise its schedule date-time.
     */
    override val instanceDateTime: DateTime
        get() = instanceRecord?.let { record ->
            record.instanceDate?.let { date ->
                DateTime(date, task.customTimeProvider.getTime(record.instanceJsonTime!!.toTimePair()))
            }
        } ?: parentTaskInstance?.instanceDateTime ?: scheduleDateTime

    /**
     * Follows instanceDateTime, so it reflects a move, unlike scheduleDate.
     */
    val instanceDate get() = instanceDateTime.date

    val instanceTime get() = instanceDateTime.time

    /**
     * Null while not done; the record holds epoch milliseconds.
     */
    val done get() = instanceRecord?.done?.let { ExactTimeStamp.Local(it) }

    /**
     * An instance without a record is never hidden.
     */
    val hidden get() = instanceRecord?.hidden ?: false

    fun exists() = instanceRecord != null

    /**
     * Only a parent key stored on the record counts as Parent; with no record the state is Unset.
     */
    val parentState: ParentState get() = instanceRecord?.parentInstanceKey?.let { ParentState.Parent(it) } ?: ParentState.Unset

    /**
     * Used only while Unset, so an instance put under another instance no longer follows its
     * parent task.
     */
    private val parentTaskInstance get() = task.parentTask?.takeIf { parentState == ParentState.Unset }?.getInstance(instanceScheduleKey)

    /**
     * Kept until invalidated; setParentState invalidates it after writing the record.
     */
    val parentInstanceCache = InvalidatableCache {
        // A parent set on the instance wins over the task hierarchy.
        when (val parentState = parentState) {
            is ParentState.Parent -> task.parent.getInstance(parentState.parentInstanceKey)
            ParentState.Unset -> parentTaskInstance
        }
    }

    val parentInstance get() = parentInstanceCache.value

    val isRootInstance get() = parentInstance == null

    /**
     * Walks up the parents, so it relies on the chain of parent instances having no cycle.
     */
    val topLevelInstance: Instance get() = parentInstance?.topLevelInstance ?: this

    /**
     * The child tasks' instances here, and the instances put under this one.
     */
    val childInstances
        get() = task.childTasks
                .map { it.getInstance(instanceScheduleKey) }
                .filter { it.parentState == ParentState.Unset } +
                task.parent
                        .allExistingInstances
                        .filter { (it.parentState as? ParentState.Parent)?.parentInstanceKey == instanceKey }

    /**
     * Looks through the whole subtree, so a record deep below record-less children still counts.
     */
    val hasExistingChildRecursive: Boolean get() = childInstances.any { it.exists() || it.hasExistingChildRecursive }

    private var mixedOrdinalCache: TaskOrdinalManager.MixedOrdinal? = null

    /**
     * Kept until one of the managers returned with it invalidates it; each recompute registers the
     * callback again.
     */
    private val mixedOrdinal
        get() = mixedOrdinalCache ?: task.ordinalManager
                .getMixedData(this)
                .let { (mixedOrdinal, invalidatableManagers) ->
                    invalidatableManagers.forEach { it.addInvalidatable { mixedOrdinalCache = null } }

                    mixedOrdinal.also { mixedOrdinalCache = it }
                }

    /**
     * A root instance of a shared project shows in the project's group unless it was split from it.
     */
    val groupByProject get() = isRootInstance && project is SharedProject && !mixedOrdinal.splitFromProject

    /**
     * Grouped ordinal while shown in the project's group, otherwise standalone.
     */
    override val ordinal get() = mixedOrdinal.let { if (groupByProject) it.groupedOrdinal else it.standaloneOrdinal }

    /**
     * Start is inclusive and end exclusive; a null bound is open.
     */
    fun isInRange(startExactTimeStamp: ExactTimeStamp?, endExactTimeStamp: ExactTimeStamp?): Boolean {
        val exactTimeStamp = instanceDateTime.timeStamp.toLocalExactTimeStamp()

        return (startExactTimeStamp == null || exactTimeStamp >= startExactTimeStamp) &&
                (endExactTimeStamp == null || exactTimeStamp < endExactTimeStamp)
    }

    /**
     * With checkOldestVisible, a repeating schedule matches only from its oldest visible date on.
     */
    fun getMatchingScheduleIntervals(checkOldestVisible: Boolean): List<ScheduleInterval> = task.intervalInfo
            .scheduleIntervals
            .filter { it.schedule.matchesScheduleDateTime(instanceScheduleKey) }
            .filter {
                val oldestVisible = it.schedule.oldestVisible

                // Only a repeating schedule's oldest visible can reject; a single schedule always
                // passes.
                !checkOldestVisible ||
                        oldestVisible !is Schedule.OldestVisible.Repeating ||
                        oldestVisible.repeatingOldestVisible.matchesScheduleDate(scheduleDate)
            }

    fun matchesSchedule(checkOldestVisible: Boolean) = getMatchingScheduleIntervals(checkOldestVisible).isNotEmpty()

    fun getOldestVisibles() = getMatchingScheduleIntervals(false).map { it.schedule.oldestVisible }

    /**
     * Who the schedules it matches are assigned to; empty means everyone.
     */
    val assignedTo get() = getMatchingScheduleIntervals(false).flatMap { it.schedule.assignedTo }.toSet()

    /**
     * A record makes it valid even when no schedule matches it any more; oldest visible is ignored
     * here.
     */
    fun isValidlyCreated() = exists() || matchesSchedule(false)

    /**
     * A hidden instance never shows, nor one whose task isn't wholly loaded unless online; a child
     * shows with its parent; a done root instance only within a day of being done, and only where
     * Hack24.Show asks for it.
     */
    fun isVisible(visibilityOptions: VisibilityOptions): Boolean {
        if (hidden) return false

        if (!visibilityOptions.isOnline && !task.dependenciesLoaded) return false

        // Unless assumeRoot, a child is exactly as visible as its parent, whatever its own done
        // state.
        if (!visibilityOptions.assumeRoot) parentInstance?.let { return it.isVisible(visibilityOptions) }

        // An instance that isn't done stays visible.
        val done = done ?: return true

        // Show keeps a done instance for 24 hours: done 23 hours before now shows, done 25 hours
        // before doesn't.
        return when (val hack24 = visibilityOptions.hack24) {
            VisibilityOptions.Hack24.None -> false
            is VisibilityOptions.Hack24.Show -> done.long > hack24.now.long - DAY_MILLIS
        }
    }

    /**
     * Uses the 24-hour window, so a recently done instance counts; the null bounds take all of the
     * task's instances.
     */
    fun taskHasOtherVisibleInstances(): Boolean {
        val visibilityOptions = VisibilityOptions(VisibilityOptions.Hack24.Show(ExactTimeStamp.Local.now))

        return task.getInstances(null, null, noOpInstanceInfoComparator).any { it != this && it.isVisible(visibilityOptions) }
    }

    /**
     * The first write makes the record through the task and keeps it, so exists() becomes true.
     */
    private val orCreateInstanceRecord get() = instanceRecord ?: task.createInstanceRecord(this).also { instanceRecord = it }

    /**
     * Undoing clears the offset along with the time, so the two are always set or unset together.
     */
    fun setDone(done: Boolean, now: ExactTimeStamp.Local) {
        orCreateInstanceRecord.apply {
            this.done = now.long.takeIf { done }
            doneOffset = now.toOffset().offset.takeIf { done }
        }
    }

    fun hide() {
        orCreateInstanceRecord.hidden = true
    }

    /**
     * Moving an instance makes it due again, so its notification may show again.
     */
    fun setInstanceDateTime(shownFactory: ShownFactory, dateTime: DateTime) {
        orCreateInstanceRecord.apply {
            instanceDate = dateTime.date
            instanceJsonTime = dateTime.time.timePair.toJsonTime()
        }

        // Runs after the record is written.
        shownFactory.setNotified(instanceKey, false)
    }

    fun setParentState(parentInstanceKey: InstanceKey) = setParentState(ParentState.Parent(parentInstanceKey))

    fun setParentState(parentState: ParentState) {
        // Unset stores no key, putting the instance back under its parent task's instance.
        orCreateInstanceRecord.parentInstanceKey = (parentState as? ParentState.Parent)?.parentInstanceKey

        // Invalidated after the write so the next read sees the new parent.
        parentInstanceCache.invalidate()
    }

    override fun toString() = "Instance($instanceKey)"

    /**
     * Unset: no parent set on the instance itself, so it goes under its parent task's instance, if
     * any.
     */
    sealed class ParentState {

        data class Parent(val parentInstanceKey: InstanceKey) : ParentState()

        object Unset : ParentState()
    }

    /**
     * Keeps whether an instance's notification was shown.
     */
    interface ShownFactory {

        fun setNotified(instanceKey: InstanceKey, notified: Boolean)
    }

    /**
     * assumeRoot stops a child from deferring to its parent; isOnline lets a task whose
     * dependencies aren't loaded show.
     */
    data class VisibilityOptions(
            val hack24: Hack24 = Hack24.None,
            val assumeRoot: Boolean = false,
            val isOnline: Boolean = false,
    ) {

        sealed class Hack24 {

            object None : Hack24()

            data class Show(val now: ExactTimeStamp.Local) : Hack24()
        }
    }

    companion object {

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}

/**
 * The instances whose date-time lies in [start, end), by date-time.
 */
fun Sequence<Instance>.filterAndSort(
        startExactTimeStamp: ExactTimeStamp.Offset?,
        endExactTimeStamp: ExactTimeStamp.Offset?,
) = filter { it.isInRange(startExactTimeStamp, endExactTimeStamp) }.sortedBy { it.instanceDateTime }
