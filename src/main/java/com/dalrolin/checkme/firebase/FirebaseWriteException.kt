/*
 * Wraps the cause of a failed Firebase write with a descriptive message.
 */
package com.dalrolin.checkme.firebase

internal class FirebaseWriteException(message: String, e: Throwable) : Exception(message, e)
