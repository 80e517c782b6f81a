/*
 * Models the derived-data part of an edit screen as an immutable state machine. The states are
 * Uninitialized, then InitialLoadPending once an ActivityCreated action arrives, then
 * InitialLoadComplete once the first main-data emission has been processed. Each state bundles
 * three sub-states: parent/schedule, name/note and image. getNextStateSingle yields the next state
 * from data arriving asynchronously, and processViewAction returns the next state plus an optional
 * view event. Each state has a Parcelable SerializableState that rebuilds it through toState.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.mvi.ParentState.DialogStateDelegate
import com.dalrolin.checkme.gui.edit.mvi.ScheduleState.DialogStateDelegateForViewAction

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.merge

/**
 * Each implementation exposes the three sub-states. Both transition methods return a new state
 * instead of mutating the current one.
 */
sealed interface DerivedDataState : DialogState.DerivedDataStateDelegate {

    val parentScheduleState: ParentScheduleState

    val nameNoteState: NameNoteState

    val imageState: EditImageState

    /**
     * Emits the state that follows when new data arrives. The caller is expected to resubscribe on
     * each new state.
     */
    fun getNextStateSingle(editDataProvider: EditDataProvider): Single<out DerivedDataState>

    /**
     * Returns the next state paired with an event for the view, or null when there is none.
     */
    fun processViewAction(
        editDataProvider: EditDataProvider,
        dialogStateDelegate: DialogStateDelegate,
        scheduleDialogDelegate: DialogStateDelegateForViewAction,
        viewAction: EditViewAction.DerivedData,
        dialogDelegate: EditImageState.DialogDelegate,
    ): Pair<DerivedDataState, EditViewEvent?>

    fun toSerializableState(): SerializableState

    interface SerializableState : Parcelable {

        fun toState(): DerivedDataState
    }

    /**
     * Reading the provider does not throw, but reading its saveDelegate throws
     * IllegalStateException. InitialLoadComplete is the only state here that overrides this.
     */
    val saveDelegateProvider: DialogState.SaveDelegateProvider
        get() = object : DialogState.SaveDelegateProvider { override val saveDelegate get() = throw IllegalStateException() }

    /**
     * True when at least one of the three sub-states reports changed data.
     */
    override val dataChanged: Boolean
        get() = parentScheduleState.dataChanged || nameNoteState.dataChanged || imageState.dataChanged

    /**
     * Narrows the sub-state types to their Initialized forms. It also splits next-state
     * computation between the image sub-state and a subclass-specific helper.
     */
    sealed class Initialized : DerivedDataState {

        abstract override val parentScheduleState: ParentScheduleState.Initialized

        abstract override val nameNoteState: NameNoteState.Initialized

        abstract override val imageState: EditImageState.Initialized

        /**
         * Races the subclass's main-data transition against an image-state change, and the first
         * value emitted by either wins. For example, if the image maybe emits before main data
         * arrives, the result is this state with only the image swapped, and firstOrError disposes
         * the main-data subscription. If the maybe completes empty, the result waits for the
         * helper. An error from either source fails the single.
         */
        final override fun getNextStateSingle(editDataProvider: EditDataProvider): Single<Initialized> {
            val stateSingle: Single<Initialized> = getNextStateSingleHelper(editDataProvider)

            val imageMaybe: Maybe<DerivedDataState.Initialized> =
                imageState.nextStateMaybe.map { newImageState -> copyImageState(newImageState) }

            return listOf(
                stateSingle.toObservable(),
                imageMaybe.toObservable(),
            ).merge()
                .firstOrError()
        }

        /**
         * Returns this state with only the image sub-state replaced, keeping the other two as they
         * are.
         */
        protected abstract fun copyImageState(imageState: EditImageState.Initialized): DerivedDataState.Initialized

        protected abstract fun getNextStateSingleHelper(
            editDataProvider: EditDataProvider,
        ): Single<DerivedDataState.Initialized>
    }

    /**
     * Holds Uninitialized sub-states and waits for ActivityCreated before anything can load.
     */
    object Uninitialized : DerivedDataState {

        override val parentScheduleState = ParentScheduleState.Uninitialized

        override val nameNoteState = NameNoteState.Uninitialized

        override val imageState = EditImageState.Uninitialized

        /**
         * Never emits, so no data-driven transition happens before ActivityCreated is processed.
         */
        override fun getNextStateSingle(editDataProvider: EditDataProvider) = Single.never<DerivedDataState>()

        override fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: DialogStateDelegate,
            scheduleDialogDelegate: DialogStateDelegateForViewAction,
            viewAction: EditViewAction.DerivedData,
            dialogDelegate: EditImageState.DialogDelegate,
        ): Pair<DerivedDataState, EditViewEvent?> {
            // Any action other than ActivityCreated throws IllegalStateException here.
            check(viewAction is EditViewAction.ActivityCreated)

            // Every sub-state handles ActivityCreated. The image sub-state also receives the data
            // provider. No event is produced.
            return InitialLoadPending(
                parentScheduleState.processActivityCreated(viewAction),
                nameNoteState.processActivityCreated(viewAction),
                imageState.processActivityCreated(editDataProvider, viewAction),
            ) to null
        }

        override fun toSerializableState() = SerializableState

        /**
         * Stateless singleton, so restoring it always yields Uninitialized.
         */
        object SerializableState : DerivedDataState.SerializableState {

            override fun toState() = Uninitialized

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Writes a single int that createFromParcel reads and discards, keeping writes and
                // reads the same length.
                dest.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel): SerializableState {
                    parcel.readInt()
                    return Uninitialized.toSerializableState()
                }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }
    }

    /**
     * Parent/schedule and name/note are still loading at this point. The image sub-state is
     * already initialized.
     */
    data class InitialLoadPending(
        override val parentScheduleState: ParentScheduleState.Loading,
        override val nameNoteState: NameNoteState.Loading,
        override val imageState: EditImageState.Initialized,
    ) : Initialized() {

        /**
         * Used by the image race in getNextStateSingle to swap in only the new image state.
         */
        override fun copyImageState(imageState: EditImageState.Initialized) = copy(imageState = imageState)

        /**
         * Uses only the first main-data emission to produce InitialLoadComplete. When
         * skipFirstMainDataEmission is set, that emission leaves parent/schedule unchanged.
         * InitialLoadComplete then skips one more emission before processing parent data.
         */
        override fun getNextStateSingleHelper(editDataProvider: EditDataProvider): Single<DerivedDataState.Initialized> {
            return editDataProvider.mainDataObservable
                .firstOrError()
                .map { mainData ->
                    val parentScheduleState = (if (parentScheduleState.skipFirstMainDataEmission) parentScheduleState else parentScheduleState.processMainData(
                        mainData
                    ))

                    val nameNoteState = nameNoteState.processMainData(mainData)

                    val imageState = imageState.processMainData(mainData)

                    InitialLoadComplete(parentScheduleState, nameNoteState, imageState)
                }
        }

        /**
         * Only ActivityCreated is accepted. It updates name/note alone, leaving parent/schedule
         * and image as they are, and never produces an event.
         */
        override fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: DialogStateDelegate,
            scheduleDialogDelegate: DialogStateDelegateForViewAction,
            viewAction: EditViewAction.DerivedData,
            dialogDelegate: EditImageState.DialogDelegate,
        ): Pair<DerivedDataState, EditViewEvent?> {
            check(viewAction is EditViewAction.ActivityCreated)

            return copy(nameNoteState = nameNoteState.processActivityCreated(viewAction)) to null
        }

        /**
         * The image sub-state is stored as-is because it is written with writeParcelable.
         */
        override fun toSerializableState() = SerializableState(
            parentScheduleState.toSerializableState(),
            nameNoteState.toSerializableState(),
            imageState,
        )

        class SerializableState(
            private val parentScheduleState: ParentScheduleState.Initialized.SerializableState,
            private val nameNoteState: NameNoteState.Loading.SerializableState,
            private val imageState: EditImageState.Initialized,
        ) : DerivedDataState.SerializableState {

            override fun toState() = InitialLoadPending(
                parentScheduleState.toState(),
                nameNoteState.toState(),
                imageState,
            )

            override fun describeContents() = 0

            // The write order (parent, name/note, image) must match the read order in CREATOR, or
            // the fields will be misread.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                parentScheduleState.writeToParcel(dest, flags)

                nameNoteState.writeToParcel(dest, flags)

                dest.writeParcelable(imageState, flags)
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads the fields in the same order they were written. A null image throws
                    // NullPointerException through the !! operator.
                    override fun createFromParcel(parcel: Parcel) = SerializableState(
                        ParentScheduleState.Initialized.SerializableState.CREATOR.createFromParcel(parcel),
                        NameNoteState.Loading.SerializableState.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(SerializableState::class.java.classLoader)!!,
                    )

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }

    /**
     * All sub-states are loaded, so view actions are routed to them and saving becomes possible.
     */
    data class InitialLoadComplete(
        override val parentScheduleState: ParentScheduleState.Initialized,
        override val nameNoteState: NameNoteState.Loaded,
        override val imageState: EditImageState.Initialized,
    ) : Initialized() {

        // Combines the loaded sub-states into the data needed for saving
        override val saveDelegateProvider: DialogState.SaveDelegateProvider
            get() = object : DialogState.SaveDelegateProvider {
                // Builds the save delegate by delegating each interface to the matching sub-state.
                // editImageState requires the image sub-state to be Loaded when read, otherwise
                // the cast throws ClassCastException.
                override val saveDelegate: DialogState.SaveDelegateProvider.Delegate get() = object : DialogState.SaveDelegateProvider.Delegate,
                    DialogState.SaveDelegateProvider.NameNote by nameNoteState,
                    DialogState.SaveDelegateProvider.Join by parentScheduleState.saveDelegateJoin,
                    DialogState.SaveDelegateProvider.Common by parentScheduleState.saveDelegateCommon,
                    DialogState.SaveDelegateProvider.Parent by parentScheduleState.parentState.dialogParentDelegate {

                    override val editImageState get() = imageState as EditImageState.Loaded
                }
            }

        override fun copyImageState(imageState: EditImageState.Initialized) = copy(imageState = imageState)

        /**
         * Only parent/schedule reacts to later main data. With skipFirstMainDataEmission set,
         * skip(1) ignores the first emission and processes the second. Without it, the first
         * emission is processed.
         */
        override fun getNextStateSingleHelper(editDataProvider: EditDataProvider): Single<DerivedDataState.Initialized> {
            return editDataProvider.mainDataObservable
                .skip(if (parentScheduleState.skipFirstMainDataEmission) 1L else 0L)
                .firstOrError()
                .map { mainData -> copy(parentScheduleState = parentScheduleState.processMainData(mainData)) }
        }

        override fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: DialogStateDelegate,
            scheduleDialogDelegate: DialogStateDelegateForViewAction,
            viewAction: EditViewAction.DerivedData,
            dialogDelegate: EditImageState.DialogDelegate,
        ): Pair<DerivedDataState, EditViewEvent?> {
            // Only ParentSchedule actions reach the parent/schedule sub-state, and only that path
            // can yield a view event. Any other action keeps the sub-state and returns a null
            // event.
            val (parentScheduleState, viewEvent) = (if (viewAction is EditViewAction.ParentSchedule) {
                parentScheduleState.processViewAction(
                    editDataProvider,
                    dialogStateDelegate,
                    scheduleDialogDelegate,
                    viewAction,
                )
            } else {
                parentScheduleState to null
            })

            // Each sub-state changes only when the action belongs to its type, so any single
            // action updates only the sub-states whose type it matches. The parent/schedule event
            // is passed through as the returned event.
            return copy(
                parentScheduleState = parentScheduleState,
                nameNoteState = (if (viewAction is EditViewAction.NameNote) nameNoteState.processViewAction(viewAction) else nameNoteState),
                imageState = (if (viewAction is EditViewAction.Image) imageState.processViewAction(
                    dialogDelegate,
                    viewAction
                ) else imageState),
            ) to viewEvent
        }

        /**
         * Same layout as InitialLoadPending, except that name/note is serialized in its Loaded
         * form.
         */
        override fun toSerializableState() = SerializableState(
            parentScheduleState.toSerializableState(),
            nameNoteState.toSerializableState(),
            imageState,
        )

        class SerializableState(
            private val parentScheduleState: ParentScheduleState.Initialized.SerializableState,
            private val nameNoteState: NameNoteState.Loaded.SerializableState,
            private val imageState: EditImageState.Initialized,
        ) : DerivedDataState.SerializableState {

            override fun toState() = InitialLoadComplete(
                parentScheduleState.toState(),
                nameNoteState.toState(),
                imageState,
            )

            override fun describeContents() = 0

            // The write order must match the read order in CREATOR below.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                parentScheduleState.writeToParcel(dest, flags)

                nameNoteState.writeToParcel(dest, flags)

                dest.writeParcelable(imageState, flags)
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads parent, name/note, then image. A null image throws
                    // NullPointerException.
                    override fun createFromParcel(parcel: Parcel) = SerializableState(
                        ParentScheduleState.Initialized.SerializableState.CREATOR.createFromParcel(parcel),
                        NameNoteState.Loaded.SerializableState.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(SerializableState::class.java.classLoader)!!,
                    )

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }
        }
    }
}
