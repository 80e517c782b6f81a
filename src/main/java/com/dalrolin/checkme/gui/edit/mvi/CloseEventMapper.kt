/*
 * Wraps a delegate's result-and-next-step in a Close view event, as an RxJava Function for use in
 * map.
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.gui.edit.delegates.EditDelegate

import io.reactivex.rxjava3.functions.Function

object CloseEventMapper : Function<EditDelegate.ResultAndNextStep, EditViewEvent.Close> {

    override fun apply(resultAndNextStep: EditDelegate.ResultAndNextStep) = EditViewEvent.Close(resultAndNextStep)
}
