package com.dalrolin.common.interrupt

/**
 * Long domain computations call this between steps, so interrupting their thread stops them.
 */
object InterruptionChecker {

    fun throwIfInterrupted() {
        // The interrupt flag is not cleared, so later checks on the same thread throw too.
        if (Thread.currentThread().isInterrupted) throw InterruptedException()
    }
}
