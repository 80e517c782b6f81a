package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleStateParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates.Delegate
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey

internal sealed interface DialogState {

    class ParentStateInfoForViewState(
        val taskKey: TaskKey,
        val projectKey: ProjectKey<*>,
    )

    sealed interface SerializableState : Parcelable {

        fun toState(editDataProvider: EditDataProvider): DialogState
    }

    data class Schedule(
        private val mode: Mode,
        private val scheduleState: com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState,
    ) : Modal() {

        override val scheduleDelegate = object : ScheduleState.DialogStateDelegateForViewAction {

            override val oldScheduleForRemove: ScheduleDataWrapper?
                get() = mode.oldScheduleForRemove

            // Pairs the schedule being edited (null unless in Edit mode) with the schedule built
            // from the current dialog data.
            override val schedulesForChange get() = mode.oldSchedule to scheduleState.scheduleDialogData.toScheduleDataWrapper()
        }

        override fun processScheduleViewAction(
            editDataProvider: EditDataProvider,
            viewAction: EditViewAction.ScheduleDialog,
        ) = when (viewAction) {
            is EditViewAction.ScheduleWrapper -> scheduleState.processViewAction(viewAction.viewAction).let { (scheduleState, eventWrapper) ->
                copy(scheduleState = scheduleState) to eventWrapper?.let(EditViewEvent::Schedule)
            }
            // Cancel and save both close the dialog here; no result is produced by this state for
            // either.
            EditViewAction.ScheduleBottomSheetCancel, EditViewAction.ScheduleDialogCancelClicked -> Gone to null
            // Only valid in Edit mode; other modes throw from the base Mode implementation.
            EditViewAction.ScheduleDialogRemoveClicked -> mode.processScheduleDialogResultDelete() to null
            EditViewAction.ScheduleDialogSaveClicked -> Gone to null
            EditViewAction.ScheduleDialogCopyClicked -> mode.processScheduleDialogResultCopy(scheduleState.scheduleDialogData) to null
        }

        override fun processCloseAttempt(derivedDataStateDelegate: DialogState.DerivedDataStateDelegate) = Gone to null

        override fun getActivityStateObservable(
            editDataProvider: EditDataProvider,
            parentStateInfoForViewState: DialogState.ParentStateInfoForViewState,
        ) = scheduleState.getViewStateObservable(editDataProvider).map(ScheduleState::ActivityState)

        /**
         * skip(1) drops the value the observable already holds, so this Single only completes
         * after the next main data emission; the dialog then keeps its state and only refreshes
         * its custom times.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider) = editDataProvider.mainDataObservable
            .skip(1)
            .firstOrError()
            .map { copy(scheduleState = scheduleState.onNewCustomTimes(it.customTimeDatas)) to null }

        override fun toSerializableState() = SerializableState(
            mode,
            scheduleState.toSerializableState(),
        )

        class SerializableState(
            private val mode: Mode,
            private val scheduleState: com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState.SerializableState,
        ) : DialogState.SerializableState {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(mode, flags)
                scheduleState.writeToParcel(parcel, flags)
            }

            override fun describeContents() = 0

            companion object CREATOR : Parcelable.Creator<SerializableState> {

                /**
                 * Field order must match writeToParcel: the Mode is read first with
                 * readParcelable, then the nested schedule state is read raw through its CREATOR,
                 * because it was written inline without a type header.
                 */
                override fun createFromParcel(parcel: Parcel): SerializableState {
                    return SerializableState(
                        parcel.readParcelable(SerializableState::class.java.classLoader)!!,
                        com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState.SerializableState.CREATOR.createFromParcel(parcel),
                    )
                }

                override fun newArray(size: Int): Array<SerializableState?> {
                    return arrayOfNulls(size)
                }
            }

            // Custom times are not parceled; they are taken again from the current main data when
            // the state is restored.
            override fun toState(editDataProvider: EditDataProvider) = Schedule(
                mode,
                scheduleState.toState(editDataProvider.mainData.customTimeDatas),
            )
        }

        companion object {

            /**
             * Builds the initial dialog from the mode: Copy uses the supplied data, Edit derives
             * it from the old schedule and the default date, New uses the default dialog data.
             */
            operator fun invoke(mode: Mode, editDataProvider: EditDataProvider) = Schedule(
                mode,
                com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleState(
                    Delegate.fromScheduleDialogData(mode.getScheduleDialogData(editDataProvider.mainData)),
                    ScheduleStateParameters(
                        mode.oldSchedule,
                        editDataProvider.mainData.customTimeDatas,
                    ),
                ),
            )
        }

        /**
         * Mode is parceled polymorphically, so every subclass needs its own CREATOR for
         * readParcelable to find.
         */
        sealed class Mode : Parcelable {

            open val oldSchedule: ScheduleDataWrapper? = null

            /**
             * Only Edit overrides this; calling it on Copy or New throws, so the remove action
             * must be reachable only while editing an existing schedule.
             */
            open fun processScheduleDialogResultDelete(): DialogState = throw IllegalStateException()

            /**
             * Only Edit overrides this, so copying from a Copy or New dialog throws
             * IllegalStateException.
             */
            open fun processScheduleDialogResultCopy(scheduleDialogData: ScheduleDialogData): DialogState = throw IllegalStateException()

            /**
             * Throws for every mode except Edit, so the schedule delegate must only read it on the
             * remove path.
             */
            open val oldScheduleForRemove: ScheduleDataWrapper?
                get() = throw IllegalStateException()

            abstract fun getScheduleDialogData(mainData: EditViewModel.MainData): ScheduleDialogData

            data class Copy(private val scheduleDialogData: ScheduleDialogData) : Mode() {

                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = scheduleDialogData

                /**
                 * Writes the dialog data inline with no type header, so createFromParcel must read
                 * it back directly through ScheduleDialogData.CREATOR.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) = scheduleDialogData.writeToParcel(dest, flags)

                override fun describeContents() = 0

                companion object CREATOR : Parcelable.Creator<Copy> {
                    override fun createFromParcel(parcel: Parcel) = Copy(ScheduleDialogData.CREATOR.createFromParcel(parcel))

                    override fun newArray(size: Int) = arrayOfNulls<Copy>(size)
                }
            }

            data class Edit(override val oldSchedule: ScheduleDataWrapper) : Mode() {

                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = oldSchedule.getScheduleDialogData(mainData.defaultScheduleDateTimePair.date)

                override fun processScheduleDialogResultDelete() = DialogState.Gone

                override fun processScheduleDialogResultCopy(scheduleDialogData: ScheduleDialogData): DialogState.LaunchingCopySchedule = LaunchingCopySchedule(scheduleDialogData)

                override val oldScheduleForRemove: ScheduleDataWrapper
                    get() = oldSchedule

                /**
                 * Written with writeParcelable, so the reader must use readParcelable with a class
                 * loader that can resolve the wrapper class.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(oldSchedule, flags)

                override fun describeContents() = 0

                companion object CREATOR : Parcelable.Creator<Edit> {

                    override fun createFromParcel(parcel: Parcel): Edit {
                        // The value was written non-null by writeToParcel, so a null here means
                        // the parcel is out of step with the writer.
                        return Edit(parcel.readParcelable(Edit::class.java.classLoader)!!)
                    }

                    override fun newArray(size: Int): Array<Edit?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            object New : Mode() {

                override fun getScheduleDialogData(mainData: EditViewModel.MainData) = mainData.defaultScheduleDialogData

                override fun describeContents() = 0

                // the singleton has no state; a placeholder int is written and read back
                override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

                @Suppress("unused")
                companion object CREATOR : Parcelable.Creator<New> {

                    override fun createFromParcel(parcel: Parcel): New {
                        // Consumes the int written by writeToParcel so that any later reads from
                        // the same parcel stay aligned; the value itself is ignored.
                        parcel.readInt()
                        return New
                    }

                    override fun newArray(size: Int): Array<New?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    interface ScheduleStateDelegateForViewAction {

        val notChildSchedules: List<ScheduleDataWrapper>?
    }

    interface DerivedDataStateDelegate {

        val dataChanged: Boolean
    }
}
