/*
 * Signals that a relay already has an observer when another one subscribes.
 */
package com.dalrolin.checkme.utils.viewmodelrelays

class SingleObserverException : IllegalStateException("Only a single observer at a time allowed.")
