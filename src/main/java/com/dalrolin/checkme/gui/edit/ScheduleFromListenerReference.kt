package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as the onCreate from reference, forwarding the picked Date to fromListener.
 */
internal class ScheduleFromListenerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "fromListener", "fromListener(Lcom/dalrolin/common/time/Date;)V", 0), Function1<Date, Unit?> {

    override fun invoke(p1: Date) {
        (receiver as EditActivity).fromListener(p1)
    }
}
