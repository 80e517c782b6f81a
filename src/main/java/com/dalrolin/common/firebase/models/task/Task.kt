/*
 * Task answers every question about one task from its TaskRecord: name, ordinal, end, schedules,
 * hierarchies, project and instances. Schedules and instances are cached so that repeated lookups
 * return the same objects. An instance moves from generatedInstances to existingInstanceMap when
 * createInstanceRecord stores it. getInstances merges the schedules' date-times, the parent task's
 * instances and the stored instances. Parent supplies the other loaded tasks, projects and custom
 * times. Methods that change schedules or hierarchies clear the project cache or the instances'
 * parent caches so those values are worked out again.
 */
package com.dalrolin.common.firebase.models.task

import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.taskhierarchies.TaskHierarchyJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.cache.InvalidatableCache
import com.dalrolin.common.firebase.models.filterAndSort
import com.dalrolin.common.firebase.models.interval.IntervalInfo
import com.dalrolin.common.firebase.models.ordinal.TaskOrdinalManager
import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.schedule.MonthlyDaySchedule
import com.dalrolin.common.firebase.models.schedule.MonthlyWeekSchedule
import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.firebase.models.schedule.SingleSchedule
import com.dalrolin.common.firebase.models.schedule.WeeklySchedule
import com.dalrolin.common.firebase.models.schedule.YearlySchedule
import com.dalrolin.common.firebase.models.taskhierarchy.TaskHierarchy
import com.dalrolin.common.firebase.records.schedule.ScheduleRecord
import com.dalrolin.common.firebase.records.task.TaskRecord
import com.dalrolin.common.time.DateTime
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.Time
import com.dalrolin.common.time.TimePair
import com.dalrolin.common.utils.Endable
import com.dalrolin.common.utils.InstanceInfo
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.ScheduleId
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.combineInstanceSequences

/**
 * A task, read from and written through its record. Its instances exist once something was stored
 * for them; the others are made on demand from its schedules and its parent task's instances.
 */
class Task(val taskRecord: TaskRecord, val parent: Parent) : Endable {

    val taskKey get() = taskRecord.taskKey

    val name get() = taskRecord.name

    val note get() = taskRecord.note

    // A task stored without an ordinal sorts by when it was made.
    val ordinal get() = taskRecord.ordinal ?: Ordinal(taskRecord.startTime.toBigDecimal())

    /**
     * The end's time is read as a local timestamp; a null endData means the task has not ended.
     */
    override val endExactTimeStamp get() = taskRecord.endData?.let { ExactTimeStamp.Local(it.time) }

    val customTimeProvider get() = parent.customTimeProvider

    /**
     * True only when every dependency key names a loaded task; with no dependencies it is true.
     */
    val dependenciesLoaded get() = taskRecord.getAllDependencyTaskKeys().all { parent.getTaskIfPresent(it) != null }

    val intervalInfo = IntervalInfo(this)

    // Kept so that a schedule is the same object each time it is asked for.
    private val scheduleMap = mutableMapOf<ScheduleId, Schedule>()

    /**
     * Each record id maps to one Schedule, built the first time that id is seen and reused after
     * that.
     */
    private fun <T : ScheduleRecord> Map<ScheduleId, T>.toSchedules(newSchedule: (T) -> Schedule) =
            values.map { scheduleMap.getOrPut(it.id) { newSchedule(it) } }

    /**
     * Concatenated by kind: single, weekly, monthly-day, monthly-week, then yearly. Within one
     * kind, the order is that of the record map's values.
     */
    val schedules
        get() = taskRecord.singleScheduleRecords.toSchedules { SingleSchedule(this, it) } +
                taskRecord.weeklyScheduleRecords.toSchedules { WeeklySchedule(this, it) } +
                taskRecord.monthlyDayScheduleRecords.toSchedules { MonthlyDaySchedule(this, it) } +
                taskRecord.monthlyWeekScheduleRecords.toSchedules { MonthlyWeekSchedule(this, it) } +
                taskRecord.yearlyScheduleRecords.toSchedules { YearlySchedule(this, it) }

    /**
     * Unlike schedules, these and the hierarchies below are built anew on every read.
     */
    val noScheduleOrParents get() = taskRecord.noScheduleOrParentRecords.values.map(::NoScheduleOrParent)

    val parentTaskHierarchies get() = taskRecord.taskHierarchyRecords.values.map { TaskHierarchy(this, it) }

    /**
     * Child hierarchies are stored on the children. So this looks up each child key in this record
     * (skipping tasks that are not loaded) and keeps those children's hierarchies that point at
     * this task, ended ones included.
     */
    val childTaskHierarchies
        get() = taskRecord.childTaskKeyDelegate
                .rootTaskKeys
                .mapNotNull { parent.getTaskIfPresent(it) }
                .flatMap { it.parentTaskHierarchies }
                .filter { it.parentTaskKey == taskKey }

    /**
     * The first hierarchy with no end; null when the task has no current parent, which is what
     * getTopLevelTasks in the tracker looks for.
     */
    val parentTaskHierarchy get() = parentTaskHierarchies.firstOrNull { it.endExactTimeStamp == null }

    val parentTask get() = parentTaskHierarchy?.parentTask

    /**
     * Walks up the current parents; a task with no parent is its own top-level task.
     */
    val topLevelTask: Task get() = parentTask?.topLevelTask ?: this

    val childTasks get() = childTaskHierarchies.filter { it.endExactTimeStamp == null }.map { it.childTask }

    /**
     * The project comes from the entry intervalInfo picks. A hierarchy gives its own project key
     * if set, else the parent task's project key, which recurses upward. A no-schedule-or-parent
     * entry or a schedule gives its own. Any other entry throws.
     */
    val projectKey: ProjectKey<*>
        get() = when (val entry = intervalInfo.projectIdTaskParentEntry) {
            is TaskHierarchy -> entry.projectKey ?: entry.parentTask.projectKey
            is NoScheduleOrParent -> entry.projectKey
            is Schedule -> entry.projectKey
            else -> throw UnsupportedOperationException()
        }

    /**
     * Must be invalidated when the project key can change, as addChild and createChildSchedules
     * do.
     */
    val projectCache = InvalidatableCache { parent.getProject(projectKey) }

    val project get() = projectCache.value

    /**
     * Built on first use from the entries stored at that moment; new entries go back through the
     * record's addEntry.
     */
    val ordinalManager by lazy {
        TaskOrdinalManager(this, taskRecord.ordinalDelegate.entries.values.toMutableList(), taskRecord.ordinalDelegate::addEntry)
    }

    /**
     * Built lazily, one Instance per stored record. After that it is kept in step by
     * createInstanceRecord and deleteInstance rather than read from the record again.
     */
    private val existingInstanceMap by lazy {
        taskRecord.instanceRecords
                .mapValues { Instance(this, it.key, it.value) }
                .toMutableMap()
    }

    /**
     * A read-only view of that same map, so it shows later additions and removals.
     */
    val existingInstances: Map<InstanceScheduleKey, Instance> get() = existingInstanceMap

    // Kept so that asking twice for an instance gives the same object.
    private val generatedInstances = mutableMapOf<InstanceScheduleKey, Instance>()

    /**
     * A stored instance wins. Otherwise an unstored one is built once and cached, so two calls
     * with the same key give the same object.
     */
    fun getInstance(instanceScheduleKey: InstanceScheduleKey) = existingInstanceMap[instanceScheduleKey]
            ?: generatedInstances.getOrPut(instanceScheduleKey) { Instance(this, instanceScheduleKey, null) }

    fun getInstance(scheduleDateTime: DateTime) =
            getInstance(InstanceScheduleKey(scheduleDateTime.date, scheduleDateTime.time.timePair))

    /**
     * Stores an empty InstanceJson at the instance's key, then moves that same Instance object
     * from the generated cache into the existing map. Callers holding the object therefore see it
     * as stored.
     */
    fun createInstanceRecord(instance: Instance) = taskRecord.newInstanceRecord(InstanceJson(), instance.instanceScheduleKey).also {
        generatedInstances.remove(instance.instanceScheduleKey)
        existingInstanceMap[instance.instanceScheduleKey] = instance
    }

    // a parent hierarchy started or ended: each instance works out its parent again
    fun invalidateParentInstances() = (existingInstanceMap.values + generatedInstances.values).forEach { it.parentInstanceCache.invalidate() }

    /**
     * The record is only marked for deletion and goes on the next save, but the Instance leaves
     * the map at once. getValue throws if no record exists for the key. A later getInstance for
     * this key builds a new object.
     */
    fun deleteInstance(instance: Instance) {
        taskRecord.instanceRecords.getValue(instance.instanceScheduleKey).delete()
        existingInstanceMap.remove(instance.instanceScheduleKey)
    }

    /**
     * Instances whose date-time lies in [start, end), each bound open when null, in the comparator's
     * order: the stored ones, the schedules' and those under the parent task's instances.
     */
    fun getInstances(
            startExactTimeStamp: ExactTimeStamp.Offset?,
            endExactTimeStamp: ExactTimeStamp.Offset?,
            comparator: Comparator<InstanceInfo>,
            onlyRoot: Boolean = false,
            filterVisible: Boolean = true,
    ): Sequence<Instance> {
        // One sequence per schedule interval: each date-time that schedule yields in the range,
        // mapped to this task's instance there.
        val generatedSequences = intervalInfo.scheduleIntervals.map { scheduleInterval ->
            scheduleInterval.schedule
                    .getDateTimesInRange(startExactTimeStamp, endExactTimeStamp)
                    .map(::getInstance)
        }.toMutableList()

        // Skipped when onlyRoot is set. Otherwise, for each instance of the current parent task in
        // the range (fetched recursively with the same bounds), it takes this task's instance at
        // the same schedule key, kept only while its parent state is Unset.
        if (!onlyRoot) {
            parentTask?.let { parentTask ->
                generatedSequences += parentTask.getInstances(startExactTimeStamp, endExactTimeStamp, comparator, false, filterVisible)
                        .map { getInstance(it.instanceScheduleKey) }
                        .filter { it.parentState == Instance.ParentState.Unset }
            }
        }

        // Generated instances are kept only when not stored and in range; stored ones come in
        // once, through the last sequence.
        val sequences = generatedSequences.map { sequence ->
            sequence.filter { !it.exists() && it.isInRange(startExactTimeStamp, endExactTimeStamp) }
        } + listOf(existingInstances.values.asSequence().filterAndSort(startExactTimeStamp, endExactTimeStamp))

        // distinct drops an instance reached through both a schedule and the parent path, which
        // works because getInstance returns one cached object. The root and hidden filters run
        // after the merge.
        return combineInstanceSequences(sequences, comparator)
                .distinct()
                .filter { !onlyRoot || it.isRootInstance }
                .filter { !filterVisible || !it.hidden }
    }

    /**
     * Generates nothing: true if the task has any schedule interval or any stored root instance.
     */
    fun mayHaveRootInstances() = intervalInfo.scheduleIntervals.isNotEmpty() || existingInstances.values.any { it.isRootInstance }

    /**
     * A single schedule at each parent instance's date-time, in the parent's project, whose
     * instance is put under that parent unless it is among the excluded ones.
     */
    fun createChildSchedules(childScheduleDatas: List<ScheduleDataChild>, excludedInstances: List<Instance>): Collection<Instance> {
        // One timestamp shared by every schedule this call creates.
        val now = ExactTimeStamp.Local.now

        // Returns the child instances in input order, then clears the project cache because the
        // new schedules carry a project key.
        return childScheduleDatas.map { scheduleData ->
            val parentInstance = parent.getInstance(scheduleData.parentInstanceKey)
            // The schedule copies the parent instance's current date-time and project, so the
            // child's instance falls at the same moment.
            val dateTime = parentInstance.instanceDateTime

            taskRecord.newSingleScheduleRecord(
                    SingleScheduleJson(
                            now.long,
                            now.toOffset().offset,
                            year = dateTime.date.year,
                            month = dateTime.date.month,
                            day = dateTime.date.day,
                            time = dateTime.time.timePair.toJsonTime().toJson(),
                            projectKey = parentInstance.projectKey.toJson(),
                    )
            )

            getInstance(dateTime).also {
                // Excluded instances keep whatever parent state they had.
                if (it !in excludedInstances) it.setParentState(scheduleData.parentInstanceKey)
            }
        }.also { projectCache.invalidate() }
    }

    /**
     * The hierarchy goes into the child's record, with a project key only when one is given. This
     * task's child key list is updated so childTaskHierarchies can find the child. The child's
     * project and parent-instance caches are then cleared.
     */
    fun addChild(childTask: Task, now: ExactTimeStamp.Local, projectKey: ProjectKey<*>? = null) {
        childTask.taskRecord.newTaskHierarchyRecord(TaskHierarchyJson(taskKey.taskId, now.long, now.toOffset().offset, projectKey = projectKey?.toJson()))
        taskRecord.childTaskKeyDelegate.addRootTaskKey(childTask.taskKey)

        childTask.projectCache.invalidate()
        childTask.invalidateParentInstances()
    }

    /**
     * A task's image is Local on the device uploading it, Uploading on the others until the upload
     * finishes, then Remote.
     */
    fun getImage(deviceDbInfo: DeviceDbInfo) = taskRecord.image?.let {
        // No uploader means the upload finished; this device's uuid means the file is still local
        // here.
        when (it.uploaderUuid) {
            null -> ImageState.Remote(it.imageUuid, it.downloadUrl)
            deviceDbInfo.uuid -> ImageState.Local(it.imageUuid)
            else -> ImageState.Uploading
        }
    }

    fun setImage(deviceDbInfo: DeviceDbInfo, imageState: ImageState) {
        // The inverse of getImage; Uploading carries nothing to store and throws.
        taskRecord.image = when (imageState) {
            is ImageState.Local -> TaskJson.Image(imageState.uuid, deviceDbInfo.uuid)
            is ImageState.Remote -> TaskJson.Image(imageState.uuid, null, imageState.downloadUrl)
            ImageState.Uploading -> throw IllegalArgumentException()
        }
    }

    fun setEndData(now: ExactTimeStamp.Local, deleteInstances: Boolean) {
        // Stores the end as millis plus the current offset; endExactTimeStamp reads only the
        // millis.
        taskRecord.endData = TaskJson.EndData(now.long, now.toOffset().offset, deleteInstances)
    }

    fun clearEndData() {
        taskRecord.endData = null
    }

    /**
     * The moment at which an ended task's hierarchies are looked at: just before its end.
     */
    fun getHierarchyExactTimeStamp(now: ExactTimeStamp.Local) =
            endExactTimeStamp?.let { ExactTimeStamp.Local(it.long - 1) }?.takeIf { it < now } ?: now

    /**
     * Maps a TimePair to a Time; Parent provides the implementation.
     */
    fun interface CustomTimeProvider {

        fun getTime(timePair: TimePair): Time
    }

    /**
     * What tasks are loaded, and where their projects and custom times come from.
     */
    interface Parent : OwnedProject.RootTaskProvider {

        val customTimeProvider: CustomTimeProvider

        fun getProject(projectKey: ProjectKey<*>): OwnedProject

        /**
         * Null when the task is not loaded.
         */
        fun getTaskIfPresent(taskKey: TaskKey) = tasks[taskKey]

        /**
         * Unlike getTaskIfPresent, this throws when the instance's task is not loaded.
         */
        fun getInstance(instanceKey: InstanceKey) = tasks.getValue(instanceKey.taskKey).getInstance(instanceKey.instanceScheduleKey)
    }
}
