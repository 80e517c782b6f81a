package com.dalrolin.checkme.domainmodel

import android.os.Looper
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.firebase.json.schedule.SingleScheduleJson
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.JsonTime
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.core.Single
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

// runs the main looper until the domain started by MyApplication is up
fun awaitDomain(): DomainFactory {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        DomainFactory.instanceRelay.value!!.value?.let { return it }
        Thread.sleep(20)
    }

    throw AssertionError("the domain did not start")
}

// waits for the work already queued on the domain thread, then gives this result of it
fun <T : Any> onDomain(action: () -> T): T = Single.fromCallable(action).subscribeOn(getDomainScheduler(Priority.LOW)).blockingGet()

/**
 * Creates, through a domain update, a task in the private project with a single reminder at each
 * of these times.
 */
fun createTask(name: String, vararg reminders: Calendar, note: String? = null) = CompletableDomainUpdate.create("createTask") { domainFactory, now ->
    val startTime = now.long - 60 * 60 * 1000
    val offset = ExactTimeStamp.Local(startTime).toOffset().offset

    ProjectRootTaskIdTracker.trackRootTaskIds(domainFactory.rootTasksFactory) {
        val task = domainFactory.rootTasksFactory.newTask(TaskJson(name, startTime, offset, note))

        reminders.forEach {
            task.taskRecord.newSingleScheduleRecord(
                SingleScheduleJson(
                    startTime,
                    offset,
                    year = it.get(Calendar.YEAR),
                    month = it.get(Calendar.MONTH) + 1,
                    day = it.get(Calendar.DAY_OF_MONTH),
                    time = JsonTime.Normal(HourMinute(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE))).toJson(),
                    projectKey = domainFactory.projectsFactory.privateProject.projectKey.toJson(),
                )
            )
        }
    }

    DomainUpdater.Params(false, DomainListenerManager.NotificationType.All)
}.perform(AndroidDomainUpdater).blockingAwait()
