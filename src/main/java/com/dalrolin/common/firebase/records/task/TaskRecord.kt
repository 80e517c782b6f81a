/*
 * TaskRecord wraps the stored TaskJson of a root task and, while it is being built, turns that
 * JSON's maps into child records: instances, five kinds of schedule, no-schedule-or-parent records
 * and task hierarchies. Scalar fields are read and written through Committer delegates or
 * setProperty, and createObject writes the current child records back into the same TaskJson. The
 * custom time keys of all schedules are cached, and any change to one of the five schedule maps
 * clears that cache through its callback. Each new child record gets its id from databaseWrapper,
 * is checked against ProjectRootTaskIdTracker, and fails a check if its id is already in use.
 */
package com.dalrolin.common.firebase.records.task

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.json.noscheduleorparent.NoScheduleOrParentJson
import com.dalrolin.common.firebase.json.schedule.MonthlyDayScheduleJson
import com.dalrolin.common.firebase.json.schedule.MonthlyWeekScheduleJson
import com.dalrolin.common.firebase.json.schedule.ScheduleWrapper
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.schedule.WeeklyScheduleJson
import com.dalrolin.common.firebase.json.schedule.YearlyScheduleJson
import com.dalrolin.common.firebase.json.taskhierarchies.TaskHierarchyJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.firebase.records.AssignedToHelper
import com.dalrolin.common.firebase.records.InstanceRecord
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.RootTaskParentDelegate
import com.dalrolin.common.firebase.records.noscheduleorparent.RootNoScheduleOrParentRecord
import com.dalrolin.common.firebase.records.schedule.MonthlyDayScheduleRecord
import com.dalrolin.common.firebase.records.schedule.MonthlyWeekScheduleRecord
import com.dalrolin.common.firebase.records.schedule.ProjectRootDelegate
import com.dalrolin.common.firebase.records.schedule.SingleScheduleRecord
import com.dalrolin.common.firebase.records.schedule.WeeklyScheduleRecord
import com.dalrolin.common.firebase.records.schedule.YearlyScheduleRecord
import com.dalrolin.common.firebase.records.taskhierarchy.TaskHierarchyRecord
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.InstanceScheduleKey
import com.dalrolin.common.utils.invalidatableLazy
import com.dalrolin.common.utils.toObservableMap
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ScheduleId
import com.dalrolin.common.utils.TaskHierarchyId
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.toFields

import firebase.records.ordinal.TaskOrdinalDelegate

import kotlin.properties.Delegates

/**
 * The private constructor takes isNew and passes it to RemoteRecord; the public constructors below
 * decide its value.
 */
class TaskRecord private constructor(
        isNew: Boolean,
        val id: String,
        private val taskJson: TaskJson,
        private val databaseWrapper: DatabaseWrapper,
        private val parent: Parent
) : RemoteRecord(isNew) {

    /**
     * Loads an existing record under a known id, so isNew is false.
     */
    constructor(
            id: String,
            taskJson: TaskJson,
            databaseWrapper: DatabaseWrapper,
            parent: Parent
    ) : this(false, id, taskJson, databaseWrapper, parent)

    /**
     * Builds a new record, with an id from databaseWrapper. Because of delegation, the tracking
     * check in the body runs only after every property initializer has run, including the name
     * check.
     */
    constructor(
            taskJson: TaskJson,
            databaseWrapper: DatabaseWrapper,
            parent: Parent
    ) : this(true, databaseWrapper.newRootTaskRecordId(), taskJson, databaseWrapper, parent) {
        ProjectRootTaskIdTracker.checkTracking()
    }

    /**
     * deleteFromParent forwards to this, so the owner removes the record from its own map.
     */
    interface Parent {
        fun deleteTaskRecord(taskRecord: TaskRecord)
    }

    override val key = id

    val assignedToHelper = AssignedToHelper.Shared

    /**
     * The map is built on first access. It passes this task's isNew on, so the instances of a new
     * task are also new. An empty key string fails the check. If two key strings parse to the same
     * InstanceScheduleKey, associate keeps the last one.
     */
    val instanceRecords by lazy {
        taskJson.instances
                .entries
                .associate { (scheduleKeyString, instanceJson) ->
                    check(scheduleKeyString.isNotEmpty())

                    val instanceScheduleKey = InstanceRecord.stringToScheduleKey(scheduleKeyString)

                    instanceScheduleKey to InstanceRecord(isNew, this, instanceJson, instanceScheduleKey, scheduleKeyString)
                }
                .toMutableMap()
    }

    /**
     * Records loaded here are always marked not new (false) and stay keyed by their raw JSON key
     * string.
     */
    val noScheduleOrParentRecords = taskJson.noScheduleOrParent.mapValues {
        RootNoScheduleOrParentRecord(
                this,
                it.value,
                it.key,
                false
        )
    }.toMutableMap()

    /**
     * Each key is wrapped in a TaskHierarchyId, and that same id is handed to the record built for
     * it.
     */
    val taskHierarchyRecords = taskJson.taskHierarchies.mapKeys {
        TaskHierarchyId(it.key)
    }.mapValues { TaskHierarchyRecord(it.key, this, it.value) }.toMutableMap()

    /**
     * name, note and image read the TaskJson property and write changes through Committer.
     */
    var name by Committer(taskJson::name)

    var note by Committer(taskJson::note)
    var image by Committer(taskJson::image)

    val taskKey = TaskKey(id)

    // writes each new ordinal back into both the numeric and the string field of the JSON
    var ordinal by Delegates.observable(Ordinal.fromFields(taskJson.ordinal, taskJson.ordinalString)) { _, _, value ->
        value.toFields().let {
            setProperty(taskJson::ordinal, it.first)
            setProperty(taskJson::ordinalString, it.second)
        }
    }

    /**
     * This block must follow the name property, because initializers run in order. An empty name
     * makes construction throw, and a new task will already have taken its id from databaseWrapper
     * by then.
     */
    init {
        if (name.isEmpty())
            throw MissingNameException()
    }

    /**
     * A schedule entry goes into each map whose JSON field is non-null, so an entry with two such
     * fields would appear in two maps. Each observable map's callback is set below.
     */
    val singleScheduleRecords = taskJson.schedules.filter { it.value.singleScheduleJson != null }.mapKeys {
        ScheduleId(it.key)
    }.mapValues {
        SingleScheduleRecord(this, it.value, ProjectRootDelegate(it.value.singleScheduleJson!!), it.key, false)
    }.toObservableMap()

    val weeklyScheduleRecords = taskJson.schedules.filter { it.value.weeklyScheduleJson != null }.mapKeys {
        ScheduleId(it.key)
    }.mapValues {
        WeeklyScheduleRecord(this, it.value, ProjectRootDelegate(it.value.weeklyScheduleJson!!), it.key, false)
    }.toObservableMap()

    val monthlyDayScheduleRecords = taskJson.schedules.filter { it.value.monthlyDayScheduleJson != null }.mapKeys {
        ScheduleId(it.key)
    }.mapValues {
        MonthlyDayScheduleRecord(this, it.value, ProjectRootDelegate(it.value.monthlyDayScheduleJson!!), it.key, false)
    }.toObservableMap()

    val monthlyWeekScheduleRecords = taskJson.schedules.filter { it.value.monthlyWeekScheduleJson != null }.mapKeys {
        ScheduleId(it.key)
    }.mapValues {
        MonthlyWeekScheduleRecord(this, it.value, ProjectRootDelegate(it.value.monthlyWeekScheduleJson!!), it.key, false)
    }.toObservableMap()

    val yearlyScheduleRecords = taskJson.schedules.filter { it.value.yearlyScheduleJson != null }.mapKeys {
        ScheduleId(it.key)
    }.mapValues {
        YearlyScheduleRecord(this, it.value, ProjectRootDelegate(it.value.yearlyScheduleJson!!), it.key, false)
    }.toObservableMap()

    /**
     * Holds every schedule's customTimeKey, nulls included (getCustomTimeKeys drops them). Every
     * one of the five maps clears this cache on change, so the next read recomputes it.
     */
    private val scheduleCustomTimeKeysProperty = invalidatableLazy {
        listOf(singleScheduleRecords, weeklyScheduleRecords, monthlyDayScheduleRecords, monthlyWeekScheduleRecords, yearlyScheduleRecords).flatMap { it.values }.map { it.customTimeKey }
    }.apply {
        singleScheduleRecords.callback = ::invalidate
        weeklyScheduleRecords.callback = ::invalidate
        monthlyDayScheduleRecords.callback = ::invalidate
        monthlyWeekScheduleRecords.callback = ::invalidate
        yearlyScheduleRecords.callback = ::invalidate
    }

    private val scheduleCustomTimeKeys by scheduleCustomTimeKeysProperty

    /**
     * Ordinal values are written under a path built from this record's key, e.g. key "abc" with
     * subKey "x" gives "abc/x".
     */
    val ordinalDelegate = TaskOrdinalDelegate(taskKey, taskJson, databaseWrapper) { subKey, value -> addValue("$key/$subKey", value) }

    val startTime get() = taskJson.startTime

    val startTimeOffset get() = taskJson.startTimeOffset

    /**
     * Both delegates have the same type but cover different JSON id lists: root task ids and child
     * task ids.
     */
    val rootTaskParentDelegate = RootTaskParentDelegate(taskJson::rootTaskIds, this, key)
    val childTaskKeyDelegate = RootTaskParentDelegate(taskJson::childTaskIds, this, key)

    var childTaskIdsMigrated by Committer(taskJson::childTaskIdsMigrated)

    /**
     * The key string is derived before the record is built. A duplicate schedule key fails the
     * check only after the InstanceRecord object exists, and it is never inserted.
     */
    fun newInstanceRecord(instanceJson: InstanceJson, instanceScheduleKey: InstanceScheduleKey): InstanceRecord {
        val scheduleKeyString = InstanceRecord.scheduleKeyToString(instanceScheduleKey)
        val instanceRecord =
                InstanceRecord(true, this, instanceJson, instanceScheduleKey, scheduleKeyString)
        check(!instanceRecords.containsKey(instanceRecord.instanceScheduleKey))

        instanceRecords[instanceRecord.instanceScheduleKey] = instanceRecord
        return instanceRecord
    }

    override fun deleteFromParent() = parent.deleteTaskRecord(this)

    private fun getCustomTimeKeys(): List<CustomTimeKey> {
        // Each instance gives two keys that may be null, one from its schedule time pair and its
        // own instanceCustomTimeKey. Ordinal entries give the key of their instance time pair.
        val instanceCustomTimeKeys = instanceRecords.values.flatMap { listOf(it.instanceScheduleKey.scheduleTimePair.customTimeKey, it.instanceCustomTimeKey) }
        val ordinalCustomTimeKeys = ordinalDelegate.entries.values.mapNotNull { it.key.instanceTimePair.customTimeKey }
        return (scheduleCustomTimeKeys + instanceCustomTimeKeys + ordinalCustomTimeKeys).filterNotNull()
    }

    /**
     * toSet removes the duplicates that the list from getCustomTimeKeys can hold.
     */
    fun getUserCustomTimeKeys() = getCustomTimeKeys().toSet()

    /**
     * Collects the parent task of each hierarchy and the parent instance's task of each instance.
     * Instances without a parent add nothing, and the set merges repeats.
     */
    fun getDirectDependencyTaskKeys() = (taskHierarchyRecords.values.map { TaskKey(it.parentTaskId) } + instanceRecords.values.mapNotNull { it.parentInstanceKey?.taskKey }).toSet()

    /**
     * The list is rebuilt on every read from the current contents of all eight child maps.
     */
    override val children: List<RemoteRecord>
        get() = instanceRecords.values + singleScheduleRecords.values + weeklyScheduleRecords.values + monthlyDayScheduleRecords.values + monthlyWeekScheduleRecords.values + yearlyScheduleRecords.values + noScheduleOrParentRecords.values + taskHierarchyRecords.values

    /**
     * Changes the stored taskJson in place and returns it. Each map is replaced from the live
     * child records, so deleted records drop out. The five schedule maps are merged with +, so if
     * two share an id the later map wins. The ids are then turned back into strings.
     */
    override val createObject: TaskJson
        get() = taskJson.apply {
            instances = instanceRecords.mapKeys { (instanceScheduleKey, _) -> InstanceRecord.scheduleKeyToString(instanceScheduleKey) }.mapValues { it.value.createObject }.toMutableMap()

            schedules = (singleScheduleRecords.values.associate { it.id to it.createObject }
                    + weeklyScheduleRecords.values.associate { it.id to it.createObject }
                    + monthlyDayScheduleRecords.values.associate { it.id to it.createObject }
                    + monthlyWeekScheduleRecords.values.associate { it.id to it.createObject }
                    + yearlyScheduleRecords.values.associate { it.id to it.createObject }).mapKeys { (key, _) -> key.value }.toMutableMap()

            noScheduleOrParent = noScheduleOrParentRecords
                    .mapValues { it.value.createObject }

            taskHierarchies = taskHierarchyRecords.values.associate { it.id.value to it.createObject }
        }

    /**
     * The setter writes only when the new value differs from the stored one, so assigning the same
     * value causes no write.
     */
    var endData: TaskJson.EndData?
        get() = taskJson.endData
        set(value) {
            if (value != taskJson.endData) {
                setProperty(taskJson::endData, value)
            }
        }

    /**
     * Adds the child task keys from childTaskKeyDelegate to the direct dependencies.
     */
    fun getAllDependencyTaskKeys() = childTaskKeyDelegate.rootTaskKeys + getDirectDependencyTaskKeys()

    /**
     * The id comes from databaseWrapper, scoped to this task's id, and the record is marked new
     * (true). Inserting a duplicate id fails the check.
     */
    fun newNoScheduleOrParentRecord(noScheduleOrParentJson: NoScheduleOrParentJson): RootNoScheduleOrParentRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return RootNoScheduleOrParentRecord(this, noScheduleOrParentJson, databaseWrapper.newRootTaskNoScheduleOrParentRecordId(id), true).also {
            check(!noScheduleOrParentRecords.containsKey(it.id))

            noScheduleOrParentRecords[it.id] = it
        }
    }

    /**
     * All five schedule kinds draw their ids from this one source, scoped to this task's key.
     */
    private fun newScheduleRecordId() = databaseWrapper.newRootTaskScheduleRecordId(key)

    fun newTaskHierarchyRecordId() = databaseWrapper.newRootTaskNestedTaskHierarchyRecordId(key)

    /**
     * Wraps the JSON in a ScheduleWrapper with only the single field set, so createObject writes
     * it back as that kind. Inserting it into the observable map clears the cached custom time
     * keys.
     */
    fun newSingleScheduleRecord(singleScheduleJson: SingleScheduleJson): SingleScheduleRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return SingleScheduleRecord(this, ScheduleWrapper(singleScheduleJson = singleScheduleJson), ProjectRootDelegate(singleScheduleJson), newScheduleRecordId(), true).also {
            check(!singleScheduleRecords.containsKey(it.id))

            singleScheduleRecords[it.id] = it
        }
    }

    /**
     * Follows the same pattern as the single schedule, with only the weekly field set.
     */
    fun newWeeklyScheduleRecord(weeklyScheduleJson: WeeklyScheduleJson): WeeklyScheduleRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return WeeklyScheduleRecord(this, ScheduleWrapper(weeklyScheduleJson = weeklyScheduleJson), ProjectRootDelegate(weeklyScheduleJson), newScheduleRecordId(), true).also {
            check(!weeklyScheduleRecords.containsKey(it.id))

            weeklyScheduleRecords[it.id] = it
        }
    }

    /**
     * Follows the same pattern, with only the monthly-day field set.
     */
    fun newMonthlyDayScheduleRecord(monthlyDayScheduleJson: MonthlyDayScheduleJson): MonthlyDayScheduleRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return MonthlyDayScheduleRecord(this, ScheduleWrapper(monthlyDayScheduleJson = monthlyDayScheduleJson), ProjectRootDelegate(monthlyDayScheduleJson), newScheduleRecordId(), true).also {
            check(!monthlyDayScheduleRecords.containsKey(it.id))

            monthlyDayScheduleRecords[it.id] = it
        }
    }

    /**
     * Follows the same pattern, with only the monthly-week field set.
     */
    fun newMonthlyWeekScheduleRecord(monthlyWeekScheduleJson: MonthlyWeekScheduleJson): MonthlyWeekScheduleRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return MonthlyWeekScheduleRecord(this, ScheduleWrapper(monthlyWeekScheduleJson = monthlyWeekScheduleJson), ProjectRootDelegate(monthlyWeekScheduleJson), newScheduleRecordId(), true).also {
            check(!monthlyWeekScheduleRecords.containsKey(it.id))

            monthlyWeekScheduleRecords[it.id] = it
        }
    }

    /**
     * Follows the same pattern, with only the yearly field set.
     */
    fun newYearlyScheduleRecord(yearlyScheduleJson: YearlyScheduleJson): YearlyScheduleRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return YearlyScheduleRecord(this, ScheduleWrapper(yearlyScheduleJson = yearlyScheduleJson), ProjectRootDelegate(yearlyScheduleJson), newScheduleRecordId(), true).also {
            check(!yearlyScheduleRecords.containsKey(it.id))

            yearlyScheduleRecords[it.id] = it
        }
    }

    /**
     * The record sets its own id. A repeated id fails the check before it is inserted.
     */
    fun newTaskHierarchyRecord(taskHierarchyJson: TaskHierarchyJson): TaskHierarchyRecord {
        ProjectRootTaskIdTracker.checkTracking()

        return TaskHierarchyRecord(this, taskHierarchyJson).also {
            check(!taskHierarchyRecords.containsKey(it.id))

            taskHierarchyRecords[it.id] = it
        }
    }

    /**
     * An inner class, so the message can read taskKey. taskKey is set before the init block runs,
     * so the message never shows it as null.
     */
    private inner class MissingNameException : Exception("taskKey: $taskKey, taskJson: $taskJson")
}
