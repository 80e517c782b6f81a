package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as the onCreate date reference, forwarding a picked Date to the activity listener.
 */
internal class ScheduleDatePickerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "datePickerDialogFragmentListener", "datePickerDialogFragmentListener(Lcom/dalrolin/common/time/Date;)V", 0), Function1<Date, Unit?> {

    override fun invoke(p1: Date) {
        (receiver as EditActivity).datePickerDialogFragmentListener(p1)
    }
}
