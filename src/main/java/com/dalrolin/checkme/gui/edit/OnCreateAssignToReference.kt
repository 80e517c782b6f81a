package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.utils.UserKey

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards a chosen set of user keys to assignTo on the bound activity.
 */
internal class OnCreateAssignToReference(receiver: EditActivity?) : FunctionReferenceImpl(1, receiver, EditActivity::class.java, "assignTo", "assignTo(Ljava/util/Set;)V", 0), Function1<Set<UserKey>, Unit?> {

    override fun invoke(p1: Set<UserKey>) {
        (receiver as EditActivity).assignTo(p1)
    }
}
