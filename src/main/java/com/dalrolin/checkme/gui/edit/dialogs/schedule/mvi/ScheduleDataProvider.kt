/*
 * Exposes an observable whose emissions signal that schedule data should refresh.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import io.reactivex.rxjava3.core.Observable

interface ScheduleDataProvider {

    val refreshTriggerObservable: Observable<*>
}
