package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards a picked start date to fromListener; the receiver must be an EditActivity.
 */
internal class OnCreateFromListenerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "fromListener", "fromListener(Lcom/dalrolin/common/time/Date;)V", 0), Function1<Date, Unit?> {

    override fun invoke(p1: Date) {
        (receiver as EditActivity).fromListener(p1)
    }
}
