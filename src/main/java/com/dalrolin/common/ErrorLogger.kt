package com.dalrolin.common

/**
 * Where the common code reports exceptions it survives; the app sets its own logger at start.
 */
interface ErrorLogger {

    companion object {

        /**
         * Until replaced, exceptions only have their stack trace printed.
         */
        var instance: ErrorLogger = object : ErrorLogger {

            override fun logException(throwable: Throwable) = throwable.printStackTrace()
        }
    }

    fun logException(throwable: Throwable)
}
