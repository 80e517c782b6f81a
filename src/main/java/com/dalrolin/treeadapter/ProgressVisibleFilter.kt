/*
 * Rx predicate that passes only true values of a Boolean stream.
 */
package com.dalrolin.treeadapter

import io.reactivex.rxjava3.functions.Predicate

internal object ProgressVisibleFilter : Predicate<Boolean> {

    override fun test(t: Boolean) = t
}
