package com.dalrolin.checkme.gui.edit

import io.reactivex.rxjava3.functions.Consumer

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wraps a Consumer as a one-argument function that forwards each value to its accept method on the
 * bound receiver.
 */
internal class ConsumerAcceptReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, Consumer::class.java, "accept", "accept(Ljava/lang/Object;)V", 0), Function1<Any, Unit?> {

    override fun invoke(p1: Any) {
        (receiver as Consumer<Any>).accept(p1)
    }
}
