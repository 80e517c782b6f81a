/*
 * Holds the schedule dialog's state as an immutable pair: a delegate, which interprets user
 * actions, and parameters with the prior schedule and custom times. Actions and custom-time
 * updates return new copies instead of mutating. View states are rebuilt from this instance on
 * each refresh trigger. For saving, only the dialog data and old schedule are kept, and custom
 * times are supplied again on restore.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates.Delegate
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.CustomTimeKey
import io.reactivex.rxjava3.core.Observable

data class ScheduleState(
        private val delegate: Delegate,
        private val parameters: ScheduleStateParameters
) {

    /**
     * Computed on each read rather than stored; the flag is true only when an old schedule exists.
     */
    private val viewState get() = ScheduleViewState(parameters.oldSchedule != null, delegate.getDelegateViewState(parameters))

    val scheduleDialogData = delegate.scheduleDialogData

    fun onNewCustomTimes(customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>) = copy(parameters = parameters.copy(customTimeDatas = customTimeDatas))

    fun processViewAction(viewAction: ScheduleViewAction): Pair<ScheduleState, ScheduleViewEvent?> {
        // The delegate returns its successor and an optional one-off event; parameters stay
        // unchanged.
        val (newDelegate, event) = delegate.processViewAction(parameters, viewAction)

        return copy(delegate = newDelegate) to event
    }

    fun getViewStateObservable(dataProvider: ScheduleDataProvider): Observable<ScheduleViewState> = dataProvider.refreshTriggerObservable
            .map { }
            .startWithItem(Unit)
            .map { viewState }

    fun toSerializableState() = SerializableState(scheduleDialogData, parameters.oldSchedule)

    class SerializableState(
            private val scheduleDialogData: ScheduleDialogData,
            private val oldSchedule: ScheduleDataWrapper?
    ) : Parcelable {

        fun toState(customTimeDatas: Map<CustomTimeKey, EditViewModel.CustomTimeData>) = ScheduleState(
                Delegate.fromScheduleDialogData(scheduleDialogData),
                ScheduleStateParameters(oldSchedule, customTimeDatas)
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Write order must match createFromParcel: dialog data first, then the old schedule.
            scheduleDialogData.writeToParcel(dest, flags)
            dest.writeParcelable(oldSchedule, flags)
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel) = SerializableState(
                        ScheduleDialogData.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(SerializableState::class.java.classLoader)
                )

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }
}
