package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.HourMinute

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to the activity's time picker listener; the receiver must be an EditActivity when invoked.
 */
internal class OnCreateTimePickerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "timePickerDialogFragmentListener", "timePickerDialogFragmentListener(Lcom/dalrolin/common/time/HourMinute;)V", 0), Function1<HourMinute, Unit?> {

    override fun invoke(p1: HourMinute) {
        (receiver as EditActivity).timePickerDialogFragmentListener(p1)
    }
}
