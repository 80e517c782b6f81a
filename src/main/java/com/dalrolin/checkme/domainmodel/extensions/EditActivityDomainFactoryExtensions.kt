/*
 * Supplies the task edit screen from the domain: its start data, its project and parent pickers,
 * and the update that saves a created or edited task together with the tasks joined under it.
 * Reads check for the domain thread at entry. saveTask goes through performDomainUpdate, so
 * DomainFactory.updateDomain saves and notifies after it. Saving compares a Placement made from
 * the screen's data with one made from the task's current records. Only when they differ, or when
 * the task is new, are the open schedules, hierarchies and no-schedule records ended and new ones
 * written.
 */
package com.dalrolin.checkme.domainmodel.extensions

import arrow.core.Tuple4
import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.ParentHistory
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.UserScope
import com.dalrolin.checkme.domainmodel.update.DomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.gui.edit.CompatParentScheduleState
import com.dalrolin.checkme.gui.edit.CompatParentState
import com.dalrolin.checkme.gui.edit.CompatProject
import com.dalrolin.checkme.gui.edit.CompatTask
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate.CreateParameters.ImageData
import com.dalrolin.checkme.gui.edit.mvi.DialogState.SaveDelegateProvider.Parent.State
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerData
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerData
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.domain.ScheduleGroupChild
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.firebase.json.noscheduleorparent.NoScheduleOrParentJson
import com.dalrolin.common.firebase.json.schedule.MonthlyDayScheduleJson
import com.dalrolin.common.firebase.json.schedule.MonthlyWeekScheduleJson
import com.dalrolin.common.firebase.json.schedule.ScheduleJson
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.schedule.WeeklyScheduleJson
import com.dalrolin.common.firebase.json.schedule.YearlyScheduleJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.firebase.models.schedule.MonthlyDaySchedule
import com.dalrolin.common.firebase.models.schedule.MonthlyWeekSchedule
import com.dalrolin.common.firebase.models.schedule.Schedule
import com.dalrolin.common.firebase.models.schedule.SingleSchedule
import com.dalrolin.common.firebase.models.schedule.WeeklySchedule
import com.dalrolin.common.firebase.models.schedule.YearlySchedule
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.firebase.models.task.ChildrenUpdate
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.firebase.records.schedule.ScheduleRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.dalrolin.common.utils.noOpInstanceInfoComparator
import io.reactivex.rxjava3.core.Single
import java.util.UUID

/**
 * What the edit screen shows at start: the task's data (none for a new task), its schedules, its
 * reminders and its parent as the current parent source resolves.
 */
fun UserScope.getCreateTaskData(
    startParameters: EditViewModel.StartParameters,
    currentParentSource: EditViewModel.CurrentParentSource,
): EditViewModel.MainData {
    MyCrashlytics.log("getCreateTaskData")
    DomainThreadChecker.instance.requireDomainThread()

    return domainFactory.run {
        // This is the reminder the new task is made in: given for Create, shared by the joined
        // reminders' parents for Join, and none otherwise.
        val initialParentInstanceKey = when (startParameters) {
            is EditViewModel.StartParameters.Create -> startParameters.parentInstanceKey
            is EditViewModel.StartParameters.Join -> getJoinData(startParameters.joinables).initialParentInstanceKey
            else -> null
        }

        val currentParentState = getCompatParentState(startParameters, currentParentSource, initialParentInstanceKey)
        // The parent task's note, shown on the screen; null when there is no parent task.
        val parentTaskDescription = currentParentState.task?.let { getTaskForce(it.taskKey).note }

        // the signed-in user's custom times, all of them theirs
        val customTimeDatas = currentRemoteCustomTimes.associate {
            // The hour-minutes are copied into a sorted map.
            it.key to EditViewModel.CustomTimeData(it.key, it.name, it.hourMinutes.toSortedMap(), true)
        }

        // Other takes its schedules from the caller, and each of its child schedules shows its
        // parent instance's name and time. TaskOrInstance copies the source task's name, note,
        // image, schedules and reminders. Join starts with no task data.
        val (taskData, parentScheduleState, childSchedules) = when (startParameters) {
            is EditViewModel.StartParameters.Other -> Triple(
                null,
                startParameters.scheduleParameters.parentScheduleState,
                startParameters.scheduleParameters.childScheduleDatas.map {
                    getInstance(it.parentInstanceKey).let { parentInstance ->
                        ScheduleDataWrapperChild(it, parentInstance.name, parentInstance.instanceDateTime.toDateTimePair())
                    }
                },
            )
            is EditViewModel.StartParameters.TaskOrInstance -> getTaskForce(startParameters.copySource.taskKey).let { task ->
                Triple(
                    EditViewModel.TaskData(task.name, task.note.orEmpty(), task.getImage(deviceDbInfo)),
                    CompatParentScheduleState(task.getScheduleDatas().map(ScheduleDataWrapper::fromScheduleData), task.getAssignedTo()),
                    ScheduleGroupChild.getGroups(task).map(ScheduleDataWrapperChild::fromScheduleGroup),
                )
            }
            is EditViewModel.StartParameters.Join -> {
                // Example: picked reminders at 9:00 and 10:00 give one Single schedule at 9:00.
                // With no picked reminder, the tasks' schedules are merged and duplicates are
                // dropped.
                val joinables = startParameters.joinables

                // the joined reminders' earliest time, or else the joined tasks' schedules
                val scheduleDatas = joinables.mapNotNull { it.instanceKey }
                    .map { getInstance(it).instanceDateTime }
                    .minOrNull()
                    ?.let { listOf(ScheduleData.Single(it.toDateTimePair())) }
                    ?: joinables.flatMap { getTaskForce(it.taskKey).getScheduleDatas() }.distinct()

                Triple(null, CompatParentScheduleState(scheduleDatas.map(ScheduleDataWrapper::fromScheduleData)), listOf())
            }
        }

        // Without an explicit saveAsNote, the task is saved as a note only when it has no parent
        // task, no schedules and no reminders.
        EditViewModel.MainData(
            taskData,
            customTimeDatas,
            parentTaskDescription,
            (startParameters as? EditViewModel.StartParameters.Other)?.scheduleParameters?.defaultScheduleOverride,
            parentScheduleState,
            childSchedules,
            currentParentState,
            initialParentInstanceKey,
            (startParameters as? EditViewModel.StartParameters.Other)?.scheduleParameters?.saveAsNote
                ?: (currentParentState.task == null && parentScheduleState.notChildSchedules.isEmpty() && childSchedules.isEmpty()),
        )
    }
}

/**
 * The shared projects a task can be put in whose name holds the search's text; the private project
 * is no choice of the picker.
 */
fun DomainFactory.getCreateTaskProjectPickerData(
    startParameters: EditViewModel.StartParameters,
    searchCriteria: SearchCriteria,
): ProjectPickerData {
    MyCrashlytics.log("getCreateTaskProjectPickerData")
    DomainThreadChecker.instance.requireDomainThread()

    // A search that is not a Query gives an empty query, which every name contains, so every
    // shared project is listed.
    val query = (searchCriteria.search as? SearchCriteria.Search.Query)?.query.orEmpty()

    // Each project comes with its users and its weight from the parent history.
    return ProjectPickerData(
        projectsFactory.sharedProjects
            .values
            .filter { it.name.contains(query, true) }
            .map { ProjectPickerItemData(it.name, it.projectKey, it.users.toUserDatas(), ParentHistory.getProjectWeight(it.projectKey)) }
    )
}

/**
 * The current tasks that can be a parent, as a tree matching the search, without the excluded ones
 * (and so without their children); grouped under their shared projects if asked.
 */
fun DomainFactory.getCreateTaskTaskPickerData(
    startParameters: EditViewModel.StartParameters,
    searchCriteria: SearchCriteria,
    groupByProject: Boolean,
): TaskPickerData {
    MyCrashlytics.log("getCreateTaskTaskPickerData")
    DomainThreadChecker.instance.requireDomainThread()

    // An excluded task is dropped together with its whole subtree, since children are only reached
    // through their parent.
    val excludedTaskKeys = startParameters.excludedTaskKeys

    // Recurses down the child tasks. Each level drops ended and excluded tasks, keeps those that
    // filterSearch matches, and searches their children in the context the match gives. The last
    // argument is true for a top-level task with no current schedule.
    fun SearchContext.getTaskItems(tasks: Collection<Task>): List<TaskPickerItem.Task> = search {
        tasks.asSequence()
            .filter { it.endExactTimeStamp == null && it.taskKey !in excludedTaskKeys }
            .filterSearch()
            .map { (task, matchResult) ->
                TaskPickerItem.Task(
                    task.name,
                    getChildrenSearchContext(matchResult).getTaskItems(task.childTasks),
                    task.taskKey,
                    null,
                    task.note,
                    TaskPickerItem.SortKey(ExactTimeStamp.Local(task.taskRecord.startTime), ParentHistory.getTaskWeight(task)),
                    matchResult.matchesSearch,
                    (task.project as? SharedProject)?.name,
                    task.parentTask == null && task.intervalInfo.getCurrentScheduleIntervals().isEmpty(),
                )
            }
            .toList()
    }

    // Starts from the tasks with no parent task, as the roots of the tree.
    val taskItems = SearchContext.startSearch(searchCriteria, myUserFactory.user)
        .getTaskItems(rootTasksFactory.tasks.values.filter { it.parentTask == null })

    if (!groupByProject) return TaskPickerData(taskItems)

    // Tasks of the private project stay at the top level.
    val (sharedItems, otherItems) = taskItems.partition { getTaskForce(it.entryKey).project is SharedProject }

    // A project's sort key pairs the project's history weight with the earliest start time among
    // its listed tasks, so tasks started at 100 and 50 give 50.
    val projectItems = sharedItems.groupBy { getTaskForce(it.entryKey).project as SharedProject }.map { (project, items) ->
        TaskPickerItem.Project(
            project.name,
            items,
            TaskPickerItem.Project.EntryKey(project.projectKey, null),
            TaskPickerItem.SortKey(
                ExactTimeStamp.Local(items.minOf { getTaskForce(it.entryKey).taskRecord.startTime }),
                ParentHistory.getProjectWeight(project.projectKey),
            ),
        )
    }

    // Project items come before the other tasks in the list.
    return TaskPickerData(projectItems + otherItems)
}

/**
 * What the edit screen saves: the task's own data, where it goes, and for a join the tasks that go
 * under it.
 */
class EditTaskData(
    val name: String,
    val note: String?,
    val imageData: ImageData,
    val parentState: State,
    val schedules: List<ScheduleData>,
    val childSchedules: List<ScheduleDataChild>,
    val assignedTo: Set<UserKey>,
    val saveAsNote: Boolean,
    val join: Join?,
) {

    /**
     * joinAllInstances moves each joined task whole, and preserveProjects keeps its project;
     * saveTask reads both.
     */
    class Join(val joinables: List<EditParameters.Join.Joinable>, val joinAllInstances: Boolean, val preserveProjects: Boolean)
}

/**
 * Saves a new task, or the edited one when its key is given, and gives its key. An edited task
 * keeps its schedules and parent when they are unchanged; otherwise they end now and the new ones
 * start, and its reminders change through ChildrenUpdate, which moves or takes out the instances
 * that the old ones hold.
 */
fun DomainUpdater.saveTask(
    notificationType: DomainListenerManager.NotificationType,
    editedTaskKey: TaskKey?,
    editTaskData: EditTaskData,
): Single<TaskKey> = performDomainUpdate(object : DomainUpdate<TaskKey> {

    override val name = "saveTask"

    override fun doAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Result<TaskKey> {
        // Every change to the task, its placement and the joined tasks happens inside
        // trackRootTaskIds, which returns the task that the block gives.
        val task = ProjectRootTaskIdTracker.trackRootTaskIds(domainFactory.rootTasksFactory) {
            domainFactory.saveTask(editedTaskKey, editTaskData, now)
        }

        // NoOp keeps the image and Remove clears it. Copy points to an image already uploaded. Add
        // gives the image a new uuid, marks it local and queues its upload under the task key.
        when (val imageData = editTaskData.imageData) {
            ImageData.NoOp -> Unit
            ImageData.Remove -> task.taskRecord.image = null
            is ImageData.Copy -> task.setImage(domainFactory.deviceDbInfo, ImageState.Remote(imageData.uuid, imageData.downloadUrl))
            is ImageData.Add -> {
                val uuid = UUID.randomUUID().toString()

                task.setImage(domainFactory.deviceDbInfo, ImageState.Local(uuid))
                Uploader.addUpload(task.taskKey, uuid, imageData.value.first, imageData.value.second)
            }
        }

        // the parent chosen is weighed up in the pickers next time
        val parentState = editTaskData.parentState
        // The entry holds the parent task only when the parent is a task, not a reminder. It holds
        // the project only when no task is the parent and the project is shared. It also holds the
        // reminders the child schedules are under.
        val historyEntry = ParentHistory.Entry.EditActivity(
            ((parentState as? State.HasTask)?.parent as? State.HasTask.TaskParent.Task)?.taskKey,
            (parentState as? State.NoTask)?.projectKey as? ProjectKey.Shared,
            editTaskData.childSchedules.map { it.parentInstanceKey }.toSet(),
        )
        ParentHistory.addEntry(if (editTaskData.join != null) ParentHistory.Entry.Join(task.taskKey, historyEntry) else historyEntry)

        // The update names the task's project in its cloud params.
        return DomainUpdater.Result(task.taskKey, DomainUpdater.Params(true, notificationType, DomainFactory.CloudParams(task.projectKey)))
    }
})

private fun DomainFactory.saveTask(editedTaskKey: TaskKey?, editTaskData: EditTaskData, now: ExactTimeStamp.Local): Task {
    val offset = now.toOffset().offset

    // An edited task's name and note change in place; a new task starts at this moment, with its
    // offset.
    val task = editedTaskKey?.let(::getTaskForce)?.also {
        it.taskRecord.name = editTaskData.name
        it.taskRecord.note = editTaskData.note
    } ?: rootTasksFactory.newTask(TaskJson(editTaskData.name, now.long, offset, editTaskData.note))

    val placement = getPlacement(editTaskData)

    // Placements are data classes holding sets, so order does not count: editing only the name
    // gives equal placements and leaves the schedules and parent untouched. A new task is always
    // placed.
    if (editedTaskKey == null || getPlacement(task) != placement) {
        // Taken from the task as it stands, before endPlacement ends its records. Only an edited
        // task needs it, so a new one gets null.
        val updateChildrenData = editedTaskKey?.let { ChildrenUpdate.getUpdateChildrenData(task, editTaskData.childSchedules) }

        if (editedTaskKey != null) task.endPlacement(now)

        placeTask(task, editTaskData, placement, now, updateChildrenData)
    }

    editTaskData.join?.let { join ->
        join.joinables.forEach { joinable ->
            val joinedTask = getTaskForce(joinable.taskKey)

            // A joinable with no picked reminder always moves whole, whatever joinAllInstances
            // says.
            if (join.joinAllInstances || joinable.instanceKey == null) {
                // the joined task, with all it will remind of, goes under the new task, in its own project if kept
                val projectKey = joinedTask.projectKey.takeIf { join.preserveProjects }
                // The joined task's own placement ends before it becomes a child.
                joinedTask.endPlacement(now)
                task.addChild(joinedTask, now, projectKey)
            } else {
                // only the picked reminder goes under the new task's reminder at its time
                val instance = getInstance(joinable.instanceKey)

                // The new task's instance at the same date and time becomes the parent of the
                // picked reminder.
                instance.setParentState(task.getInstance(instance.instanceDateTime).instanceKey)
            }
        }
    }

    return task
}

// where a task is: its parent task (with the child's own project, if any), or its project with its
// schedules, their assignees, reminders and note status
private data class Placement(
    val parentTaskKey: TaskKey?,
    val parentInstanceKey: InstanceKey?,
    val projectKey: ProjectKey<*>?,
    val schedules: Set<ScheduleData>,
    val childSchedules: Set<ScheduleDataChild>,
    val assignedTo: Set<UserKey> = setOf(),
)

/**
 * With no parent task, the project defaults to the private one, and saveAsNote empties the
 * schedules, reminders and assignees, so a note compares equal to a task that has none. A parent
 * reminder's placement holds only its key.
 */
private fun DomainFactory.getPlacement(editTaskData: EditTaskData) = when (val parentState = editTaskData.parentState) {
    is State.NoTask -> Placement(
        null,
        null,
        parentState.projectKey ?: projectsFactory.privateProject.projectKey,
        if (editTaskData.saveAsNote) setOf() else editTaskData.schedules.toSet(),
        if (editTaskData.saveAsNote) setOf() else editTaskData.childSchedules.toSet(),
        if (editTaskData.saveAsNote) setOf() else editTaskData.assignedTo,
    )
    is State.HasTask -> when (val parent = parentState.parent) {
        // an overridden project is the child's own, the private one where none is picked
        is State.HasTask.TaskParent.Task ->
            Placement(parent.taskKey, null, (parentState as? State.Override)?.let { it.projectKey ?: projectsFactory.privateProject.projectKey }, setOf(), setOf())
        is State.HasTask.TaskParent.Instance -> Placement(null, parent.instanceKey, null, setOf(), setOf())
    }
}

/**
 * Built from the task's current records so it can be compared with the screen's placement; its
 * three cases mirror those of the screen's data.
 */
private fun getPlacement(task: Task): Placement {
    val childSchedules = ScheduleGroupChild.getGroups(task).map { it.scheduleData }.toSet()

    return when {
        // A child keeps its hierarchy's own project, null when it has none, which matches the
        // screen's Task parent without Override.
        task.parentTask != null -> Placement(task.parentTask!!.taskKey, null, task.parentTaskHierarchy!!.projectKey, setOf(), setOf())
        // a task only in one reminder is placed by that reminder
        childSchedules.size == 1 && task.getScheduleDatas().isEmpty() && task.noScheduleOrParents.none { it.endExactTimeStamp == null } ->
            Placement(null, childSchedules.single().parentInstanceKey, null, setOf(), setOf())
        else -> Placement(null, null, task.projectKey, task.getScheduleDatas().toSet(), childSchedules, task.getAssignedTo())
    }
}

private fun DomainFactory.placeTask(task: Task, editTaskData: EditTaskData, placement: Placement, now: ExactTimeStamp.Local, updateChildrenData: ChildrenUpdate.UpdateChildrenData?) {
    // The cases are tried in order. A parent task adds the child. A parent reminder makes one
    // child schedule. No schedules and no reminders make a no-schedule record in the project.
    // Anything else makes schedule records and reminders.
    when {
        placement.parentTaskKey != null -> getTaskForce(placement.parentTaskKey).addChild(task, now, placement.projectKey)
        placement.parentInstanceKey != null -> task.createChildSchedules(listOf(ScheduleDataChild(placement.parentInstanceKey)), listOf())
        placement.schedules.isEmpty() && placement.childSchedules.isEmpty() -> task.taskRecord.newNoScheduleOrParentRecord(
            NoScheduleOrParentJson(now.long, now.toOffset().offset, projectKey = placement.projectKey!!.toJson())
        )
        else -> {
            // editTaskData.schedules equals placement.schedules here, since saveAsNote empties
            // both sets and so ends in the branch above. An edited task updates its reminders
            // through ChildrenUpdate; a new one creates them.
            editTaskData.schedules.forEach { task.newScheduleRecords(it, placement.projectKey!!, editTaskData.assignedTo, now) }
            updateChildrenData?.let { ChildrenUpdate.updateChildren(task, shownFactory, it) }
                ?: task.createChildSchedules(editTaskData.childSchedules, listOf())
        }
    }

    // The task's project may have changed, so the cache is dropped.
    task.projectCache.invalidate()
}

/**
 * Every record made here shares one time, offset, project and assignee map, and the time is turned
 * into its json form once.
 */
private fun Task.newScheduleRecords(scheduleData: ScheduleData, projectKey: ProjectKey<*>, assignedTo: Set<UserKey>, now: ExactTimeStamp.Local) {
    val offset = now.toOffset().offset
    val time = scheduleData.timePair.toJsonTime().toJson()
    val projectJson = projectKey.toJson()
    val assignedToJson = assignedTo.associate { it.key to true }

    when (scheduleData) {
        is ScheduleData.Single -> taskRecord.newSingleScheduleRecord(
            SingleScheduleJson(
                now.long, offset,
                year = scheduleData.date.year, month = scheduleData.date.month, day = scheduleData.date.day,
                assignedTo = assignedToJson, time = time, projectKey = projectJson,
            )
        )
        // one record a day of the week
        is ScheduleData.Weekly -> scheduleData.daysOfWeek.forEach {
            // The day is stored as its ordinal, and each record repeats the range and the
            // interval.
            taskRecord.newWeeklyScheduleRecord(
                WeeklyScheduleJson(
                    now.long, offset,
                    dayOfWeek = it.ordinal, from = scheduleData.from?.toJson(), until = scheduleData.until?.toJson(), interval = scheduleData.interval,
                    assignedTo = assignedToJson, time = time, projectKey = projectJson,
                )
            )
        }
        is ScheduleData.MonthlyDay -> taskRecord.newMonthlyDayScheduleRecord(
            MonthlyDayScheduleJson(
                now.long, offset,
                dayOfMonth = scheduleData.dayOfMonth, beginningOfMonth = scheduleData.beginningOfMonth,
                from = scheduleData.from?.toJson(), until = scheduleData.until?.toJson(),
                assignedTo = assignedToJson, time = time, projectKey = projectJson,
            )
        )
        is ScheduleData.MonthlyWeek -> taskRecord.newMonthlyWeekScheduleRecord(
            MonthlyWeekScheduleJson(
                now.long, offset,
                weekOfMonth = scheduleData.weekOfMonth, dayOfWeek = scheduleData.dayOfWeek.ordinal, beginningOfMonth = scheduleData.beginningOfMonth,
                from = scheduleData.from?.toJson(), until = scheduleData.until?.toJson(),
                assignedTo = assignedToJson, time = time, projectKey = projectJson,
            )
        )
        is ScheduleData.Yearly -> taskRecord.newYearlyScheduleRecord(
            YearlyScheduleJson(
                now.long, offset,
                month = scheduleData.month, day = scheduleData.day,
                from = scheduleData.from?.toJson(), until = scheduleData.until?.toJson(),
                assignedTo = assignedToJson, time = time, projectKey = projectJson,
            )
        )
    }
}

// ends the task's current schedules, parent task and project entry
private fun Task.endPlacement(now: ExactTimeStamp.Local) {
    val offset = now.toOffset().offset

    // Every record still open, whether of a schedule kind, a task hierarchy or a no-schedule
    // placement, gets the same end time and offset; records that already ended keep theirs.
    taskRecord.run {
        singleScheduleRecords.values + weeklyScheduleRecords.values + monthlyDayScheduleRecords.values +
                monthlyWeekScheduleRecords.values + yearlyScheduleRecords.values
    }
        .filter { it.endTime == null }
        .forEach { it.setEnd(now.long, offset) }

    taskRecord.taskHierarchyRecords
        .values
        .filter { it.endTime == null }
        .forEach {
            it.endTime = now.long
            it.endTimeOffset = offset
        }

    taskRecord.noScheduleOrParentRecords
        .values
        .filter { it.createObject.endTime == null }
        .forEach {
            // No-schedule records change through setProperty on their create object, whereas
            // hierarchy records change through their own properties.
            it.setProperty(it.createObject::endTime, now.long)
            it.setProperty(it.createObject::endTimeOffset, offset)
        }

    // The project and the parent instances derive from the records just ended, so both caches are
    // dropped.
    projectCache.invalidate()
    invalidateParentInstances()
}

// the schedule's json is the one kind its wrapper holds; it is written whole
fun ScheduleRecord.setEnd(endTime: Long?, endTimeOffset: Double?) {
    // single throws unless exactly one json kind is set; the whole json is then passed to addValue
    // under the record's key.
    createObject.run {
        listOfNotNull<ScheduleJson>(singleScheduleJson, weeklyScheduleJson, monthlyDayScheduleJson, monthlyWeekScheduleJson, yearlyScheduleJson)
    }
        .single()
        .let {
            it.endTime = endTime
            it.endTimeOffset = endTimeOffset
        }

    addValue(key, createObject)
}

// the current schedules not put under a reminder; a weekly schedule's days are one a record
private fun Task.getScheduleDatas() = intervalInfo.getCurrentScheduleIntervals()
    .map { it.schedule }
    .filter { it !is SingleSchedule || it.getInstance(this).parentInstance == null }
    .map { it.toScheduleData() }
    .groupBy { (it as? ScheduleData.Weekly)?.copy(daysOfWeek = setOf()) ?: it }
    .map { (scheduleData, scheduleDatas) ->
        (scheduleData as? ScheduleData.Weekly)?.copy(daysOfWeek = scheduleDatas.flatMap { (it as ScheduleData.Weekly).daysOfWeek }.toSet())
            ?: scheduleData
    }

/**
 * The union of the assignees of every current schedule.
 */
private fun Task.getAssignedTo() = intervalInfo.getCurrentScheduleIntervals().flatMap { it.schedule.assignedTo }.toSet()

/**
 * Any other schedule kind throws UnsupportedOperationException.
 */
private fun Schedule.toScheduleData() = when (this) {
    is SingleSchedule -> ScheduleData.Single(date, timePair)
    is WeeklySchedule -> ScheduleData.Weekly(daysOfWeek, timePair, from, until, interval)
    is MonthlyDaySchedule -> ScheduleData.MonthlyDay(dayOfMonth, beginningOfMonth, timePair, from, until)
    is MonthlyWeekSchedule -> ScheduleData.MonthlyWeek(weekOfMonth, dayOfWeek, beginningOfMonth, timePair, from, until)
    is YearlySchedule -> ScheduleData.Yearly(month, day, timePair, from, until)
    else -> throw UnsupportedOperationException()
}

/**
 * The parent the joined tasks share, if they share one, else the project; and the reminder their
 * picked reminders share, if any.
 */
private fun DomainFactory.getJoinData(joinables: List<EditParameters.Join.Joinable>): JoinData {
    val tasks = joinables.map { getTaskForce(it.taskKey) }

    // Example: tasks that share one parent give Inherit of that parent. With different parents
    // they give their common project, or no project when the projects differ or the common one is
    // private.
    val initialParent = tasks.map { it.parentTask }.distinct().singleOrNull()
        ?.let { CompatParentState.Inherit(getCompatTask(it, null)) }
        ?: getNoTaskState(tasks.map { it.projectKey }.distinct().singleOrNull())

    // A joinable with no picked reminder, or whose reminder has no parent, adds a null, so any mix
    // of keys and nulls gives no shared reminder.
    val initialParentInstanceKey = joinables.map { joinable -> joinable.instanceKey?.let { getInstance(it).parentInstance?.instanceKey } }
        .distinct()
        .singleOrNull()

    return JoinData(initialParent, initialParentInstanceKey)
}

private fun DomainFactory.getCompatParentState(
    startParameters: EditViewModel.StartParameters,
    currentParentSource: EditViewModel.CurrentParentSource,
    initialParentInstanceKey: InstanceKey?,
): CompatParentState = when (currentParentSource) {
    EditViewModel.CurrentParentSource.None -> CompatParentState.NoTaskNoProject
    is EditViewModel.CurrentParentSource.Set.NoTask -> getNoTaskState(currentParentSource.projectKey)
    is EditViewModel.CurrentParentSource.Set.Inherit ->
        CompatParentState.Inherit(getCompatTask(getTaskForce(currentParentSource.taskKey), initialParentInstanceKey))
    is EditViewModel.CurrentParentSource.Set.Override -> CompatParentState.Override(
        getCompatTask(getTaskForce(currentParentSource.taskKey), initialParentInstanceKey),
        currentParentSource.projectKey?.let(this::getCompatProject),
    )
    is EditViewModel.CurrentParentSource.FromInstance ->
        CompatParentState.Inherit(getCompatTask(getTaskForce(currentParentSource.instanceKey.taskKey), initialParentInstanceKey))
    is EditViewModel.CurrentParentSource.FromTask -> getTaskForce(currentParentSource.taskKey).let { task ->
        task.parentTaskHierarchy?.projectKey?.let {
            // A task whose hierarchy has its own project is shown as an Override of its parent
            // with that project. Otherwise its parent is inherited, or, with no parent, its
            // project is used.
            getCompatParentState(startParameters, EditViewModel.CurrentParentSource.Set.Override(task.parentTask!!.taskKey, it), initialParentInstanceKey)
        } ?: task.parentTask
            ?.let { CompatParentState.Inherit(getCompatTask(it, initialParentInstanceKey)) }
            ?: getNoTaskState(task.projectKey)
    }
    // Requires Join start parameters; any other kind makes the cast throw ClassCastException.
    EditViewModel.CurrentParentSource.FromJoinables ->
        getJoinData((startParameters as EditViewModel.StartParameters.Join).joinables).initialParent
}

/**
 * The private project and no project give the same state, since getCompatProject returns null for
 * the private one.
 */
private fun DomainFactory.getNoTaskState(projectKey: ProjectKey<*>?) =
    projectKey?.let(this::getCompatProject)?.let(CompatParentState::NoTaskHasProject) ?: CompatParentState.NoTaskNoProject

// the private project is no project choice; a shared project comes with its users
private fun DomainFactory.getCompatProject(projectKey: ProjectKey<*>): CompatProject? = when (projectKey) {
    is ProjectKey.Private -> null
    is ProjectKey.Shared -> projectsFactory.getSharedProjectForce(projectKey).let {
        CompatProject(it.name, it.projectKey, it.users.toUserDatas())
    }
}

/**
 * A parent task as the screen holds it; removing it gives the new task the schedules of the
 * parent's top-level task.
 */
private fun DomainFactory.getCompatTask(task: Task, initialParentInstanceKey: InstanceKey?): CompatTask {
    val topLevelTask = task.topLevelTask

    // The project, schedules and assignees come from the top-level task. The third argument tells
    // whether the task has more than one instance, with take(2) stopping the count at two. The
    // flag before the key is true when the top-level task's only current schedule is a single one.
    return CompatTask(
        task.name,
        task.taskKey,
        // only asked for the task of the reminder the new task is made in
        if (task.taskKey == initialParentInstanceKey?.taskKey)
            task.getInstances(null, null, noOpInstanceInfoComparator).take(2).count() > 1
        else
            null,
        Tuple4(
            getCompatProject(topLevelTask.projectKey),
            topLevelTask.getScheduleDatas().map(ScheduleDataWrapper::fromScheduleData),
            topLevelTask.getAssignedTo(),
            listOf(),
        ),
        topLevelTask.intervalInfo.getCurrentScheduleIntervals().singleOrNull()?.schedule is SingleSchedule,
        task.projectKey,
    )
}
