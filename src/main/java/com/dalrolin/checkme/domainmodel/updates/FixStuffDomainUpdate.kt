/*
 * Runs a repair pass over the loaded domain: it checks task dependencies, fixes project offsets,
 * sets the private project's owner name from the device, migrates child task keys and deletes
 * irrelevant data. A caller-supplied StateManager moves one pass through INCOMPLETE, ENQUEUED,
 * PERFORMING and COMPLETE. Constructing the update marks it enqueued, and doCompletableAction
 * moves it to performing and then on. If the factory is still waiting for tasks when the action
 * runs, the pass is dropped and the state returns to INCOMPLETE so it can be enqueued again.
 */
package com.dalrolin.checkme.domainmodel.updates

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.observeOnDomain
import com.dalrolin.checkme.domainmodel.update.AbstractCompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.firebase.models.task.ProjectRootTaskIdTracker
import com.dalrolin.common.relevance.deleteIrrelevant
import com.dalrolin.common.time.ExactTimeStamp

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

class FixStuffDomainUpdate(domainFactory: DomainFactory, private val stateManager: StateManager, source: String) :
    AbstractCompletableDomainUpdate("FixStuff, source: $source") {

    /**
     * Construction requires canEnqueue to be true, so callers must check StateManager.canEnqueue
     * first or check throws here.
     */
    init {
        stateManager.setEnqueued(domainFactory)
    }

    companion object {

        /**
         * Each access builds a new interval Observable that first ticks after one minute and then
         * every minute, delivered through observeOnDomain.
         */
        val delayObservable: Observable<Long>
            get() = Observable.interval(1, TimeUnit.MINUTES).observeOnDomain()
    }

    class StateManager {

        /**
         * Each state returns its successor for an allowed transition and throws
         * IllegalStateException otherwise; done is true only for COMPLETE.
         */
        enum class State(val done: Boolean) {

            INCOMPLETE(false) {

                override fun canEnqueue() = true

                override fun setEnqueued() = ENQUEUED

                override fun startPerforming() = throw IllegalStateException()

                override fun stopPerforming(complete: Boolean) = throw IllegalStateException()
            },
            ENQUEUED(false) {

                override fun canEnqueue() = false

                override fun setEnqueued() = throw IllegalStateException()

                override fun startPerforming() = PERFORMING

                override fun stopPerforming(complete: Boolean) = throw IllegalStateException()
            },
            PERFORMING(false) {

                override fun canEnqueue() = throw IllegalStateException()

                override fun setEnqueued() = throw IllegalStateException()

                override fun startPerforming() = throw IllegalStateException()

                // A skipped or unfinished run goes back to INCOMPLETE so it can be enqueued again,
                // while COMPLETE accepts no further transition.
                override fun stopPerforming(complete: Boolean) = if (complete) COMPLETE else INCOMPLETE
            },
            COMPLETE(true) {

                override fun canEnqueue() = throw IllegalStateException()

                override fun setEnqueued() = throw IllegalStateException()

                override fun startPerforming() = throw IllegalStateException()

                override fun stopPerforming(complete: Boolean) = throw IllegalStateException()
            };

            abstract fun canEnqueue(): Boolean

            abstract fun setEnqueued(): State

            abstract fun startPerforming(): State

            abstract fun stopPerforming(complete: Boolean): State
        }

        private var state = State.INCOMPLETE

        val isDone get() = state.done

        /**
         * Comparing with false means any other value of isWaitingForTasks blocks the run.
         */
        private fun canRun(factory: DomainFactory): Boolean {
            DomainThreadChecker.instance.requireDomainThread()

            return factory.isWaitingForTasks.value == false
        }

        fun canEnqueue(domainFactory: DomainFactory) = state.canEnqueue() && canRun(domainFactory)

        private fun mutate(function: (State) -> State) {
            DomainThreadChecker.instance.requireDomainThread()

            state = function(state)
        }

        fun setEnqueued(domainFactory: DomainFactory) {
            check(canEnqueue(domainFactory))

            mutate { it.setEnqueued() }
        }

        /**
         * The transition happens before the readiness check, so a caller that gets false must
         * still call stopPerforming to leave PERFORMING.
         */
        fun startPerforming(domainFactory: DomainFactory): Boolean {
            mutate { it.startPerforming() }

            return canRun(domainFactory)
        }

        fun stopPerforming(complete: Boolean) = mutate { it.stopPerforming(complete) }
    }

    override fun doCompletableAction(domainFactory: DomainFactory, now: ExactTimeStamp.Local): DomainUpdater.Params {
        if (!stateManager.startPerforming(domainFactory)) {
            stateManager.stopPerforming(false)

            return DomainUpdater.Params(false)
        }

        val rootTasksFactory = domainFactory.rootTasksFactory
        val projectsFactory = domainFactory.projectsFactory

        // Throws if any root task's dependencies are not loaded, before anything is modified.
        for (task in rootTasksFactory.tasks.values) check(task.dependenciesLoaded)

        for (project in projectsFactory.projects.values) project.fixOffsets()

        projectsFactory.privateProject.ownerName = domainFactory.deviceDbInfo.name

        ProjectRootTaskIdTracker.migrateChildTaskKeys(rootTasksFactory.tasks, rootTasksFactory)

        deleteIrrelevant(rootTasksFactory, projectsFactory.projects, now)

        // Marks the pass COMPLETE, after which isDone is true and canEnqueue throws.
        stateManager.stopPerforming(true)

        // Asks for all listeners to be notified, unlike the skipped path above, which passes no
        // notification type.
        return DomainUpdater.Params(false, DomainListenerManager.NotificationType.All)
    }
}
