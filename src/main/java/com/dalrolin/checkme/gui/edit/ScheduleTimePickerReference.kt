package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.HourMinute

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as the onCreate time reference, forwarding a picked HourMinute to the activity
 * listener.
 */
internal class ScheduleTimePickerReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "timePickerDialogFragmentListener", "timePickerDialogFragmentListener(Lcom/dalrolin/common/time/HourMinute;)V", 0), Function1<HourMinute, Unit?> {

    override fun invoke(p1: HourMinute) {
        (receiver as EditActivity).timePickerDialogFragmentListener(p1)
    }
}
