/*
 * Rx mapper that drops each Boolean and emits Unit in its place.
 */
package com.dalrolin.treeadapter

import io.reactivex.rxjava3.functions.Function

internal object ProgressVisibleToUnit : Function<Boolean, Unit> {
    override fun apply(t: Boolean) {
    }
}
