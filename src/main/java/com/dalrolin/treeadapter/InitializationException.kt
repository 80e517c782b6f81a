/*
 * Abstract unchecked exception base that only carries a message.
 */
package com.dalrolin.treeadapter

abstract class InitializationException(message: String) : RuntimeException(message)
