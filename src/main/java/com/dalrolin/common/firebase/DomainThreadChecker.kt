package com.dalrolin.common.firebase

/**
 * The domain is read and changed on one thread only: the one set here.
 */
class DomainThreadChecker {

    companion object {

        val instance = DomainThreadChecker()
    }

    var domainThread: Thread? = null

    /**
     * Throws IllegalStateException on any other thread, and always while domainThread is null.
     */
    fun requireDomainThread() = check(Thread.currentThread() == domainThread)
}
