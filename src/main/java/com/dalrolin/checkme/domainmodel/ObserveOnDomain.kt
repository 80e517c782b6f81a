/*
 * Runs all domain work on one daemon thread that takes tasks from a priority queue, and offers it
 * as RxJava schedulers and observeOn helpers.
 */
package com.dalrolin.checkme.domainmodel

import com.dalrolin.common.firebase.DomainThreadChecker
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

private val sequence = AtomicLong()

// higher priorities run first, equal ones in the order they came
private class DomainTask(private val priority: Priority, private val runnable: Runnable) : Runnable by runnable, Comparable<DomainTask> {

    private val order = sequence.getAndIncrement()

    // The arguments are swapped, so the queue's head is the task with the higher priority. Among
    // equal priorities, the negated order puts the earlier task first, so order 5 runs before
    // order 7.
    override fun compareTo(other: DomainTask) = compareValuesBy(other, this, { it.priority }, { -it.order })
}

/**
 * One core thread over an unbounded queue, so domain work never runs in parallel; the factory
 * records that thread with DomainThreadChecker.
 */
private val domainExecutor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, PriorityBlockingQueue()) {
    Thread(it, "domain").apply {
        isDaemon = true
        DomainThreadChecker.instance.domainThread = this
    }
}

/**
 * Each call makes a new scheduler, and all of them feed the same executor.
 */
fun getDomainScheduler(priority: Priority = Priority.DB) =
    Schedulers.from { domainExecutor.execute(DomainTask(priority, it)) }

fun <T : Any> Observable<T>.observeOnDomain(priority: Priority = Priority.DB) = observeOn(getDomainScheduler(priority))

fun <T : Any> Single<T>.observeOnDomain(priority: Priority = Priority.DB) = observeOn(getDomainScheduler(priority))
