package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards a picked end date to untilListener; the receiver must be an EditActivity.
 */
internal class OnCreateUntilListenerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "untilListener", "untilListener(Lcom/dalrolin/common/time/Date;)V", 0), Function1<Date, Unit?> {

    override fun invoke(p1: Date) {
        (receiver as EditActivity).untilListener(p1)
    }
}
