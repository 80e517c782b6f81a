package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to the activity's date picker listener; the receiver must be an EditActivity when invoked.
 */
internal class OnCreateDatePickerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "datePickerDialogFragmentListener", "datePickerDialogFragmentListener(Lcom/dalrolin/common/time/Date;)V", 0), Function1<Date, Unit?> {

    override fun invoke(p1: Date) {
        (receiver as EditActivity).datePickerDialogFragmentListener(p1)
    }
}
