package com.dalrolin.checkme.domainmodel

import android.os.Looper
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.firebase.json.projects.JsonWrapper
import com.dalrolin.common.firebase.json.projects.SharedOwnedProjectJson
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.schedule.WeeklyScheduleJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.JsonTime
import com.dalrolin.common.utils.ProjectKey
import com.google.firebase.database.FirebaseDatabase
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.core.Single
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

// runs the main looper until the domain started by MyApplication is up
fun awaitDomain(): DomainFactory {
    // up to 200 tries with a 20 ms sleep between them, about 4 seconds, before failing
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        // !! needs the relay to hold a wrapper; an empty wrapper means the domain is not up yet
        DomainFactory.instanceRelay.value!!.value?.let { return it }
        Thread.sleep(20)
    }

    throw AssertionError("the domain did not start")
}

// waits for the work already queued on the domain thread, then gives this result of it
fun <T : Any> onDomain(action: () -> T): T = Single.fromCallable(action).subscribeOn(getDomainScheduler(Priority.LOW)).blockingGet()

/**
 * Puts in the database a shared project of the signed-in user and these other users (email to
 * name), listed in the user's record, and restarts the domain, which then loads it.
 */
fun startWithSharedProject(name: String, vararg otherUsers: Pair<String, String>): ProjectKey.Shared {
    val deviceDbInfo = awaitDomain().deviceDbInfo
    val projectKey = ProjectKey.Shared("sharedProject")
    // the signed-in user is listed first; each user is keyed by the key derived from their email
    val users = (listOf(deviceDbInfo.email to deviceDbInfo.name) + otherUsers)
        .associate { (email, userName) -> UserData.getKey(email).key to UserJson(email, userName) }

    val reference = FirebaseDatabase.getInstance().reference
    // both the project record and the user's link to it are written, so the restarted domain finds
    // the project
    reference.child("records/${projectKey.key}")
        .setValue(JsonWrapper(SharedOwnedProjectJson(name, ExactTimeStamp.Local.now.long, users = users.toMutableMap())))
    reference.child("users/${deviceDbInfo.key.key}/projects/${projectKey.key}").setValue(true)
    restartDomain()

    return projectKey
}

// starts the domain again from the database, as the app's next start does
fun restartDomain(): DomainFactory {
    val deviceDbInfo = awaitDomain().deviceDbInfo
    // flushes pending database writes before the restart reads them
    shadowOf(Looper.getMainLooper()).idle()

    // emptying the relay first keeps awaitDomain from returning the old instance
    DomainFactory.instanceRelay.accept(NullableWrapper())
    DomainFactory.start(deviceDbInfo, AndroidDatabaseWrapper(FirebaseDatabase.getInstance().reference))

    return awaitDomain()
}

/**
 * Creates, through a domain update, a task in the private project, or the one given, with a
 * single reminder at each of these times, or one repeating weekly from each.
 */
fun createTask(
    name: String,
    vararg reminders: Calendar,
    note: String? = null,
    projectKey: ProjectKey<*>? = null,
    weekly: Boolean = false,
) = CompletableDomainUpdate.create("createTask") { domainFactory, now ->
    val startTime = now.long - 60 * 60 * 1000
    // the start is one hour before now, 3,600,000 ms earlier; its offset goes into every record
    // made here
    val offset = ExactTimeStamp.Local(startTime).toOffset().offset

    ProjectRootTaskIdTracker.trackRootTaskIds(domainFactory.rootTasksFactory) {
        val task = domainFactory.rootTasksFactory.newTask(TaskJson(name, startTime, offset, note))

        reminders.forEach {
            // only the hour and minute of each reminder are kept
            val time = JsonTime.Normal(HourMinute(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE))).toJson()
            // each schedule carries the project: the private project unless one is given
            val scheduleProjectKey = (projectKey ?: domainFactory.projectsFactory.privateProject.projectKey).toJson()

            if (weekly) {
                // Calendar counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday
                val dayOfWeek = it.get(Calendar.DAY_OF_WEEK) - 1
                task.taskRecord.newWeeklyScheduleRecord(WeeklyScheduleJson(startTime, offset, dayOfWeek = dayOfWeek, time = time, projectKey = scheduleProjectKey))
            } else {
                // Calendar months start at 0, the json month at 1
                task.taskRecord.newSingleScheduleRecord(
                    SingleScheduleJson(
                        startTime,
                        offset,
                        year = it.get(Calendar.YEAR),
                        month = it.get(Calendar.MONTH) + 1,
                        day = it.get(Calendar.DAY_OF_MONTH),
                        time = time,
                        projectKey = scheduleProjectKey,
                    )
                )
            }
        }
    }

    DomainUpdater.Params(false, DomainListenerManager.NotificationType.All)
}.perform(AndroidDomainUpdater).blockingAwait()
