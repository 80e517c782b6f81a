/*
 * Models the parent-and-schedule part of the edit screen's state as a sealed hierarchy that moves
 * from Uninitialized, through Loading, to one of the Loaded variants once main data arrives.
 * Uninitialized.processActivityCreated yields Loading. processMainData merges the current
 * sub-states with defaults from the main data, then picks NoTaskOther,
 * NoTaskHasProjectHasSchedules or HasTask from the parent's load result and whether schedules
 * exist. Loaded variants answer view actions by returning new immutable copies, re-deriving the
 * join delegate and note alongside. Each state converts to a Parcelable SerializableState;
 * restored Initialized states come back as Loading.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.CompatParentState
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.mvi.model.Item
import com.dalrolin.checkme.gui.mvi.IllegalViewActionException
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import kotlinx.parcelize.parcelableCreator

/**
 * Common contract of every variant: the optional sub-states, the delegates that view actions read,
 * the main-data step and conversion to a parcelable form.
 */
sealed interface ParentScheduleState {

    /**
     * True when the user's edits differ from the starting data; each variant computes this
     * differently.
     */
    val dataChanged: Boolean

    /**
     * Nullable because Uninitialized has none and Loading may not have them yet; Loaded narrows
     * them to non-null.
     */
    val scheduleState: ScheduleState?
    val parentInstanceState: ParentInstanceState?
    val assignedToState: AssignedToState?
    val parentState: ParentState

    val internalParentState get() = parentState.internalState

    val parentStateInfoForViewState: DialogState.ParentStateInfoForViewState
        get() = parentState.parentStateInfoForViewState

    val parentStateDelegateForViewAction: ParentState get() = parentState

    /**
     * Each delegate getter builds a fresh object whose property reads the current sub-state only
     * when accessed. Reading it while that sub-state is null throws IllegalStateException rather
     * than yielding an empty value.
     */
    val scheduleStateDelegateForViewAction: DialogState.ScheduleStateDelegateForViewAction
        get() = object : DialogState.ScheduleStateDelegateForViewAction {
            override val notChildSchedules get() = scheduleState?.scheduleStateDelegateForViewAction?.notChildSchedules ?: throw IllegalStateException()
        }

    /**
     * Same on-access, throwing pattern, applied to the parent instance's child schedules and,
     * below, to the assigned users.
     */
    val parentInstanceStateDelegateForViewAction: DialogState.ParentInstanceStateDelegateForViewAction
        get() = object : DialogState.ParentInstanceStateDelegateForViewAction {
            override val childSchedules get() = parentInstanceState?.parentInstanceStateDelegateForViewAction?.childSchedules ?: throw IllegalStateException()
        }

    val assignedToStateDelegateForViewAction: DialogState.AssignedToStateDelegateForViewAction
        get() = object : DialogState.AssignedToStateDelegateForViewAction {
            override val assignedTo get() = assignedToState?.assignedToStateDelegateForViewAction?.assignedTo ?: throw IllegalStateException()
        }

    /**
     * Whether the next main-data emission should be ignored: Uninitialized throws, Loading asks
     * its parent sub-state and Loaded always answers true.
     */
    val skipFirstMainDataEmission: Boolean

    /**
     * Combines freshly loaded main data with this state and always yields a Loaded variant, or
     * throws.
     */
    fun processMainData(mainData: EditViewModel.MainData): Loaded

    fun toSerializableState(): SerializableState

    val noteState: NoteState

    val joinAllInstancesState: JoinAllInstancesState
    val preserveProjectsState: PreserveProjectsState

    /**
     * Snapshot of the values the screen started from, against which Loaded.dataChanged compares.
     * It is parceled by hand in a fixed order that CREATOR must read back identically.
     */
    class InitialStateData(
        val notChildSchedules: List<ScheduleDataWrapper>,
        val childSchedules: List<ScheduleDataWrapperChild>,
        val assignedTo: Set<UserKey>,
        val saveAsNote: Boolean,
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                // Each collection is written as a count followed by its elements, so the reader
                // knows how many to read back.
                writeInt(notChildSchedules.size)
                notChildSchedules.forEach { writeParcelable(it, flags) }

                writeInt(childSchedules.size)
                // Child schedules are written directly without a class header, so the reader must
                // use the type's creator rather than readParcelable.
                childSchedules.forEach { it.writeToParcel(this, flags) }

                writeInt(assignedTo.size)
                assignedTo.forEach { writeParcelable(it, flags) }

                // Boolean encoded as 1 or 0 because Parcel is written here with writeInt.
                writeInt(if (saveAsNote) 1 else 0)
            }
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<InitialStateData> {

                // Reads fields in exactly the order writeToParcel wrote them. For example, a
                // parcel holding 2, s1, s2, 0, 1, u1, 1 yields two schedules, no child schedules,
                // one assigned user and saveAsNote true.
                override fun createFromParcel(source: Parcel) = source.run {
                    val scheduleListSize = readInt()
                    val schedules = ArrayList<ScheduleDataWrapper>(scheduleListSize).apply {
                        repeat(scheduleListSize) {
                            // readParcelable needs this class's loader to find the concrete type;
                            // the non-null assertion throws if a null had been parceled.
                            add(readParcelable<ScheduleDataWrapper>(InitialStateData::class.java.classLoader)!!)
                        }
                    }

                    val childListSize = readInt()
                    val children = ArrayList<ScheduleDataWrapperChild>(childListSize)
                        .apply { repeat(childListSize) { add(parcelableCreator<ScheduleDataWrapperChild>().createFromParcel(source)) } }

                    val assignedToSize = readInt()
                    // Collected into a set, so any duplicate keys in the parcel collapse to one
                    // entry.
                    val assignedTo = mutableSetOf<UserKey>().apply {
                        repeat(assignedToSize) {
                            add(readParcelable<UserKey>(InitialStateData::class.java.classLoader)!!)
                        }
                    }

                    InitialStateData(schedules, children, assignedTo, readInt() != 0)
                }

                override fun newArray(size: Int) = arrayOfNulls<InitialStateData>(size)
            }
        }
    }

    /**
     * Parcelable form of a state; toState rebuilds a live state from it.
     */
    interface SerializableState : Parcelable {

        fun toState(): ParentScheduleState
    }

    /**
     * Starting state before activity creation: it has no schedule, parent instance or assigned-to
     * sub-states, an uninitialized note, and hidden join and preserve-projects options.
     */
    object Uninitialized : ParentScheduleState {

        override val dataChanged = false

        override val scheduleState = null
        override val parentInstanceState = null
        override val assignedToState = null
        override val parentState = ParentState.Uninitialized
        override val noteState = NoteState.Uninitialized
        override val joinAllInstancesState = JoinAllInstancesState.Hidden
        override val preserveProjectsState = PreserveProjectsState.Hidden

        /**
         * Asking before initialization is an error.
         */
        override val skipFirstMainDataEmission get() = throw UnsupportedOperationException()

        /**
         * The only way out of Uninitialized. The parent sub-state handles activity creation, the
         * optional sub-states stay null until main data fills them, and isJoin is true only when
         * the edit parameters are a Join.
         */
        fun processActivityCreated(viewAction: EditViewAction.ActivityCreated): Loading {
            val parentState = parentState.processActivityCreated(viewAction)

            // Arguments follow Loading's constructor order: starting snapshot, parent, schedule,
            // parent instance, assigned-to, join data, isJoin, note.
            return Loading(
                null,
                parentState,
                null,
                null,
                null,
                JoinAllInstancesStateDelegate.SerializableState(joinAllInstancesState, preserveProjectsState),
                viewAction.editParameters is EditParameters.Join,
                noteState,
            )
        }

        /**
         * Main data cannot be processed until the activity has been created and the state is
         * Loading.
         */
        override fun processMainData(mainData: EditViewModel.MainData) = throw UnsupportedOperationException()

        object SerializableState : ParentScheduleState.SerializableState {

            override fun describeContents() = 0

            // Writes a single int that the creator reads and discards, keeping writes and reads
            // balanced.
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

            override fun toState() = Uninitialized

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                // Consumes the marker and returns the singleton, so a restored Uninitialized is
                // the same object.
                override fun createFromParcel(source: Parcel) = source.run {
                    readInt()

                    SerializableState
                }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
            }
        }

        override fun toSerializableState() = SerializableState
    }

    /**
     * States that have seen activity creation; they carry the starting snapshot, save delegates
     * and the join flag, and they handle view actions.
     */
    sealed interface Initialized : ParentScheduleState {

        override val parentState: ParentState.Initialized

        /**
         * Each missing sub-state is filled from the main-data defaults, while any present one (for
         * example, restored from a parcel) is kept. The parent sub-state's load result then
         * chooses the variant. Defaults are wrapped in lazy so they are only built when the
         * existing sub-state is null.
         */
        override fun processMainData(mainData: EditViewModel.MainData): Loaded {
            val defaultParentScheduleState = mainData.defaultParentScheduleState
            val loaded = parentState.processMainData(mainData)

            val defaultScheduleState = lazy {
                // An empty default list gives NoSchedules, never HasSchedules with an empty list.
                if (defaultParentScheduleState.notChildSchedules.isEmpty())
                    ScheduleState.NoSchedules
                else
                    ScheduleState.HasSchedules(defaultParentScheduleState.notChildSchedules)
            }
            val scheduleState = (scheduleState ?: defaultScheduleState.value)

            val defaultParentInstanceState = lazy {
                if (mainData.defaultChildSchedules.isEmpty())
                    ParentInstanceState.Absent
                else
                    ParentInstanceState.Present(mainData.defaultChildSchedules)
            }
            val parentInstanceState = (parentInstanceState ?: defaultParentInstanceState.value)

            // An existing assignment wins; otherwise the default's users are used.
            val assignedTo = assignedToState?.assignedTo ?: defaultParentScheduleState.assignedTo

            // The starting snapshot is created only the first time main data arrives. Later calls
            // keep the earlier snapshot, so dataChanged keeps measuring from the original values.
            val initialStateData = (initialStateData ?: InitialStateData(
                defaultParentScheduleState.notChildSchedules,
                mainData.defaultChildSchedules,
                defaultParentScheduleState.assignedTo,
                mainData.saveAsNote
            ))

            val joinAllInstancesSerializableState = JoinAllInstancesStateDelegate.SerializableState(
                joinAllInstancesState,
                preserveProjectsState
            )

            // The note is advanced once here, then shaped per branch: visible for the other
            // combination, enabled for a project with schedules.
            val initializedNoteState = noteState.processMainData(mainData)

            // NoTask parents are split further by NoTask.initialize, while HasTask parents map
            // straight to HasTask.
            return when (loaded) {
                is ParentState.NoTask -> {
                    val joinAllInstancesStateDelegate = JoinAllInstancesStateDelegate.transitionToNoTask(
                        isJoin,
                        joinAllInstancesSerializableState,
                        loaded,
                        scheduleState,
                        parentInstanceState,
                    )

                    NoTask.initialize(
                        loaded,
                        scheduleState,
                        {
                            // The other combination cannot hold an assignment, so a non-empty
                            // assignment here fails the check with IllegalStateException.
                            check(assignedTo.isEmpty())

                            NoTaskOther(
                                initialStateData,
                                it,
                                parentInstanceState,
                                joinAllInstancesStateDelegate,
                                isJoin,
                                initializedNoteState.toVisible(it.scheduleState, parentInstanceState),
                            )
                        },
                        {
                            // A project with schedules is the only NoTask combination that keeps
                            // the assignment, wrapped as Allowed.
                            NoTaskHasProjectHasSchedules(
                                initialStateData,
                                it.parentState,
                                it.scheduleState,
                                parentInstanceState,
                                AssignedToState.Allowed(assignedTo),
                                joinAllInstancesStateDelegate,
                                isJoin,
                                initializedNoteState.toEnabled(),
                            )
                        },
                    )
                }
                is ParentState.HasTask -> {
                    // A task parent cannot carry its own schedules or assignment; either check
                    // throws IllegalStateException otherwise.
                    check(scheduleState is ScheduleState.NoSchedules)
                    check(assignedTo.isEmpty())

                    val joinAllInstancesStateDelegate = JoinAllInstancesStateDelegate.transitionToHasTask(
                        isJoin,
                        joinAllInstancesSerializableState,
                        loaded,
                        scheduleState,
                        parentInstanceState,
                    )

                    HasTask(
                        initialStateData,
                        loaded,
                        parentInstanceState,
                        joinAllInstancesStateDelegate,
                        isJoin,
                    )
                }
            }
        }

        override fun toSerializableState(): SerializableState

        /**
         * Null only for a Loading that has not yet processed main data; Loaded narrows it to
         * non-null.
         */
        val initialStateData: InitialStateData?

        val saveDelegateCommon: DialogState.SaveDelegateProvider.Common
        /**
         * Values the save step reads. Loading supplies throwing common values and Join.illegal,
         * while Loaded exposes its live sub-states and join delegate.
         */
        val saveDelegateJoin: DialogState.SaveDelegateProvider.Join

        val isJoin: Boolean

        /**
         * Returns the next state paired with an optional one-off event for the view.
         */
        fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            dialogDelegate: ScheduleState.DialogStateDelegateForViewAction,
            viewAction: EditViewAction.ParentSchedule,
        ): Pair<Initialized, EditViewEvent?>

        /**
         * Parcelable snapshot of an Initialized state. Nullable sub-states are stored as nullable
         * parcelables, and restoration always yields Loading, so main data has to be processed
         * again afterwards.
         */
        class SerializableState(
            private val initialStateData: InitialStateData?,
            private val parentState: ParentState.Initialized.SerializableState,
            private val scheduleState: ScheduleState.SerializableState?,
            private val parentInstanceState: ParentInstanceState.SerializableState?,
            private val assignedToState: AssignedToState.SerializableState?,
            private val joinAllInstancesState: JoinAllInstancesStateDelegate.SerializableState,
            private val isJoin: Boolean,
            private val noteState: NoteState,
        ) : ParentScheduleState.SerializableState {

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // A leading 0 or 1 flag tells the reader whether a snapshot follows.
                if (initialStateData == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    initialStateData.writeToParcel(dest, flags)
                }

                // Parent and join data are written without a class header and read back through
                // their creators; the nullable sub-states go through writeParcelable, which
                // records nulls.
                parentState.writeToParcel(dest, flags)
                dest.writeParcelable(scheduleState, flags)
                dest.writeParcelable(parentInstanceState, flags)
                dest.writeParcelable(assignedToState, flags)
                joinAllInstancesState.writeToParcel(dest, flags)
                dest.writeInt(if (isJoin) 1 else 0)
                dest.writeParcelable(noteState, flags)
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads in the same order as writeToParcel; only the note is asserted
                    // non-null.
                    override fun createFromParcel(source: Parcel) = source.run {
                        SerializableState(
                            if (readInt() == 0) null else InitialStateData.CREATOR.createFromParcel(source),
                            ParentState.Initialized.SerializableState.CREATOR.createFromParcel(source),
                            readParcelable(SerializableState::class.java.classLoader),
                            readParcelable(SerializableState::class.java.classLoader),
                            readParcelable(SerializableState::class.java.classLoader),
                            parcelableCreator<JoinAllInstancesStateDelegate.SerializableState>().createFromParcel(source),
                            readInt() != 0,
                            readParcelable(SerializableState::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState>(size)
                }
            }

            // Restores as Loading, so the loaded variant is recomputed from the next main data
            // rather than stored.
            override fun toState() = Loading(
                initialStateData,
                parentState.toState(),
                scheduleState?.toState(),
                parentInstanceState?.toState(),
                assignedToState?.toState(),
                joinAllInstancesState,
                isJoin,
                noteState,
            )
        }
    }

    /**
     * Waiting for main data: sub-states may still be null, the join data is kept in serial form
     * and every view action is rejected.
     */
    data class Loading(
        override val initialStateData: InitialStateData?,
        override val parentState: ParentState.Loading,
        override val scheduleState: ScheduleState?,
        override val parentInstanceState: ParentInstanceState?,
        override val assignedToState: AssignedToState?,
        val joinAllInstancesSerializableState: JoinAllInstancesStateDelegate.SerializableState,
        override val isJoin: Boolean,
        override val noteState: NoteState,
    ) : Initialized {

        override val skipFirstMainDataEmission = parentState.skipFirstMainDataEmission

        /**
         * A Loading that already has a starting snapshot, such as one restored after main data had
         * arrived, reports changed data; a fresh Loading reports unchanged.
         */
        override val dataChanged = initialStateData != null

        override val joinAllInstancesState = joinAllInstancesSerializableState.joinAllInstancesState
        override val preserveProjectsState = joinAllInstancesSerializableState.preserveProjectsState

        override val saveDelegateJoin = DialogState.SaveDelegateProvider.Join.illegal

        /**
         * Each getter throws IllegalStateException while the matching sub-state is null; schedules
         * are unwrapped to their scheduleData.
         */
        override val saveDelegateCommon: DialogState.SaveDelegateProvider.Common = object : DialogState.SaveDelegateProvider.Common {

            override val notChildSchedules
                get() = scheduleState?.notChildSchedules
                    ?.map { it.scheduleData }
                    ?: throw IllegalStateException()

            override val childSchedules
                get() = parentInstanceState?.childSchedules
                    ?.map { it.scheduleData }
                    ?: throw IllegalStateException()

            override val assignedTo
                get() = assignedToState?.assignedTo ?: throw IllegalStateException()

            override val note get() = noteState.note
        }

        /**
         * No parent or schedule view action is accepted before loading finishes; it throws
         * IllegalViewActionException naming this state.
         */
        override fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            dialogDelegate: ScheduleState.DialogStateDelegateForViewAction,
            viewAction: EditViewAction.ParentSchedule,
        ) = throw IllegalViewActionException(viewAction, this)

        /**
         * Stores the raw join data directly, since Loading has no live join delegate.
         */
        override fun toSerializableState() = Initialized.SerializableState(
            initialStateData,
            parentState.toSerializableState(),
            scheduleState?.toSerializableState(),
            parentInstanceState?.toSerializableState(),
            assignedToState?.toSerializableState(),
            joinAllInstancesSerializableState,
            isJoin,
            noteState,
        )
    }

    /**
     * Base for the three loaded variants. Sub-states are non-null, view actions are dispatched to
     * handlers that subclasses override, and a handler left unoverridden throws
     * IllegalStateException.
     */
    sealed class Loaded : Initialized {

        abstract override val parentState: ParentState.Loaded

        /**
         * Unlike Loading's version, these read non-null sub-states, so missing data cannot make
         * them throw.
         */
        override val saveDelegateCommon: DialogState.SaveDelegateProvider.Common = object : DialogState.SaveDelegateProvider.Common {

            override val notChildSchedules
                get() = scheduleState.notChildSchedules.map { it.scheduleData }

            override val childSchedules
                get() = parentInstanceState.childSchedules.map { it.scheduleData }

            override val assignedTo
                get() = assignedToState.assignedTo

            override val note get() = noteState.note
        }

        /**
         * Builds list items whose text is resolved against the custom times in the current main
         * data.
         */
        fun getViewScheduleItems(editDataProvider: EditDataProvider) = scheduleState.notChildSchedules
            .map { Item.Schedule(it, it.getText(editDataProvider.mainData.customTimeDatas)) }

        fun getParentInstanceItems(editDataProvider: EditDataProvider) = parentInstanceState.childSchedules
            .map { Item.ParentInstance(it, it.getText(editDataProvider.mainData.customTimeDatas)) }

        /**
         * Null by default; only the project-with-schedules variant overrides it.
         */
        open val assignToItem: Item.AssignTo? get() = null

        override fun processViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            dialogDelegate: ScheduleState.DialogStateDelegateForViewAction,
            viewAction: EditViewAction.ParentSchedule,
        ): Pair<Initialized, EditViewEvent?> {
            // Routes each action type to its handler. Only AssignedTo handling can produce a view
            // event; every other branch pairs the new state with null.
            return when (viewAction) {
                is EditViewAction.ParentInstance -> processParentInstanceViewAction(dialogStateDelegate, viewAction) to null
                is EditViewAction.ParentInstancePickerSelect -> processParentInstancePickerSelect(
                    dialogStateDelegate.parentInstanceKey,
                    viewAction,
                ) to null
                // The dialog save action is a single object, so it is matched by equality rather
                // than by type.
                EditViewAction.ScheduleDialogSaveClicked -> processScheduleDialogResultChange(dialogDelegate) to null
                is EditViewAction.TaskRemoved -> processTaskRemoved(viewAction) to null
                is EditViewAction.ParentPickerViewAction -> processParentPickerViewAction(
                    editDataProvider,
                    dialogStateDelegate,
                    viewAction,
                ) to null
                is EditViewAction.AssignedTo -> processParentScheduleStateAssignedTo(viewAction)
                is EditViewAction.Parent -> copyLoadedState(parentState.processViewAction(editDataProvider, viewAction)) to null
                is EditViewAction.Schedule -> processScheduleState(dialogDelegate, viewAction) to null
                is EditViewAction.AssignToRemoved -> processAssignToRemoved(viewAction) to null
                is EditViewAction.JoinSwitchClicked -> processJoinSwitchClicked(viewAction.switchType) to null
                is EditViewAction.ParentTaskSetExternally -> processParentTaskSet(viewAction.taskKey) to null
                is EditViewAction.NoteSwitchClicked -> processNoteSwitchClicked() to null
            }
        }

        /**
         * Parent instance changes keep the variant and only replace that sub-state through the
         * subclass copy.
         */
        private fun processParentInstanceViewAction(delegate: ParentState.DialogStateDelegate, viewAction: EditViewAction.ParentInstance) = copyParentInstanceState(parentInstanceState.processViewAction(delegate, viewAction))

        /**
         * Default handlers throw; the variants that accept an action override them.
         */
        protected open fun processScheduleDialogResultChange(dialogDelegate: ScheduleState.DialogStateDelegateForViewAction): Loaded = throw IllegalStateException()

        protected open fun processTaskRemoved(viewAction: EditViewAction.TaskRemoved): Loaded = throw IllegalStateException()

        protected open fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            viewAction: EditViewAction.ParentPickerViewAction,
        ): Initialized = throw IllegalStateException()

        protected open fun processParentScheduleStateAssignedTo(viewAction: EditViewAction.AssignedTo): Pair<Initialized, EditViewEvent?> = throw IllegalStateException()

        protected open fun processScheduleState(
            dialogDelegate: ScheduleState.DialogStateDelegateForViewAction,
            viewAction: EditViewAction.Schedule,
        ): Loaded = throw IllegalStateException()

        protected open fun processAssignToRemoved(viewAction: EditViewAction.AssignToRemoved): NoTaskHasProjectHasSchedules = throw IllegalStateException()

        /**
         * If setting the task makes the parent sub-state start loading, the whole state drops back
         * to Loading with updated schedule and assignment sub-states, and the parent instance is
         * optionally reset to Absent. If the parent stays loaded, the same instance is returned.
         */
        fun processParentTaskSet(
            taskKey: TaskKey,
            removeParentInstanceState: Boolean = false,
        ): Initialized {
            val newParentState = parentState.processParentTaskSet(taskKey)
            val newScheduleState = scheduleState.processParentTaskSet()
            val newAssignedToState = assignedToState.processParentTaskSet()

            return when (newParentState) {
                is ParentState.Loading -> {
                    Loading(
                        initialStateData,
                        newParentState,
                        newScheduleState,
                        if (removeParentInstanceState) ParentInstanceState.Absent else parentInstanceState,
                        newAssignedToState,
                        joinAllInstancesStateDelegate.toSerializableState(),
                        isJoin,
                        noteState,
                    )
                }
                is ParentState.Loaded -> {
                    // Staying loaded is accepted only when nothing changed, so each sub-state must
                    // equal the old one and no removal may be requested.
                    check(newParentState == parentState)
                    check(newScheduleState == scheduleState)
                    check(newAssignedToState == assignedToState)
                    check(!removeParentInstanceState)

                    this
                }
            }
        }

        /**
         * Re-chooses the variant after the parent changes: NoTask parents go through
         * NoTask.initialize with the current schedules, and task parents become HasTask.
         */
        protected fun copyLoadedState(newParentState: ParentState.Loaded): Loaded = when (newParentState) {
            is ParentState.NoTask -> NoTask.initialize(
                newParentState,
                scheduleState,
                { transitionToNoTaskOther(it) },
                { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState) },
            )
            is ParentState.HasTask -> transitionToHasTask(newParentState)
        }

        /**
         * Builds a new NoTaskOther from any variant, recomputing the join delegate and the visible
         * note for the new combination. NoTaskOther overrides this to copy itself instead.
         */
        protected open fun transitionToNoTaskOther(stateCombination: NoTaskScheduleStateCombination.Other) = NoTaskOther(
            initialStateData,
            stateCombination,
            parentInstanceState,
            joinAllInstancesStateDelegate.transitionToNoTask(
                stateCombination.parentState,
                stateCombination.scheduleState,
                parentInstanceState,
            ),
            isJoin,
            noteState.toVisible(stateCombination.scheduleState, parentInstanceState)
        )

        /**
         * A null assignment becomes an empty Allowed, and the note is switched to its enabled
         * form.
         */
        protected open fun transitionToNoTaskHasProjectHasSchedules(
            parentState: ParentState.NoTaskHasProject,
            scheduleState: ScheduleState.HasSchedules,
            assignedToState: AssignedToState.Allowed? = null
        ) = NoTaskHasProjectHasSchedules(
            initialStateData,
            parentState,
            scheduleState,
            parentInstanceState,
            assignedToState ?: AssignedToState.Allowed(),
            joinAllInstancesStateDelegate.transitionToNoTask(parentState, scheduleState, parentInstanceState),
            isJoin,
            noteState.toEnabled()
        )

        /**
         * The join delegate for HasTask is always derived with NoSchedules, matching that
         * variant's fixed schedule state.
         */
        protected open fun transitionToHasTask(parentState: ParentState.HasTask) = HasTask(
            initialStateData,
            parentState,
            parentInstanceState,
            joinAllInstancesStateDelegate.transitionToHasTask(
                parentState,
                ScheduleState.NoSchedules,
                parentInstanceState,
            ),
            isJoin,
        )

        protected abstract fun copyParentInstanceState(newParentInstanceState: ParentInstanceState): Loaded

        /**
         * The join state is stored in the serial form of the live delegate, so restoring rebuilds
         * it from that.
         */
        override fun toSerializableState() = Initialized.SerializableState(
            initialStateData,
            parentState.toSerializableState(),
            scheduleState.toSerializableState(),
            parentInstanceState.toSerializableState(),
            assignedToState.toSerializableState(),
            joinAllInstancesStateDelegate.toSerializableState(),
            isJoin,
            noteState,
        )

        /**
         * Reuses the Initialized merge logic unchanged.
         */
        override fun processMainData(mainData: EditViewModel.MainData) = super<Initialized>.processMainData(mainData)

        abstract override val initialStateData: InitialStateData

        abstract override val scheduleState: ScheduleState
        abstract override val parentInstanceState: ParentInstanceState
        abstract override val assignedToState: AssignedToState

        abstract override val noteState: NoteState.Initialized

        abstract val joinAllInstancesStateDelegate: JoinAllInstancesStateDelegate

        override val joinAllInstancesState get() = joinAllInstancesStateDelegate.joinAllInstancesState
        override val preserveProjectsState get() = joinAllInstancesStateDelegate.preserveProjectsState

        /**
         * Changed when any part differs from the starting snapshot: the parent's own flag,
         * schedules, child schedules, assignment, note checkbox, or a visible join option
         * reporting a change. Hidden join states never count. For example, if everything matches
         * except that the note is checked while saveAsNote was false, the result is true.
         */
        override val dataChanged: Boolean
            get() {
                return !(!parentState.dataChanged &&
                        scheduleState.notChildSchedules == initialStateData.notChildSchedules &&
                        parentInstanceState.childSchedules == initialStateData.childSchedules &&
                        assignedToState.assignedTo == initialStateData.assignedTo &&
                        noteState.checked == initialStateData.saveAsNote &&
                        joinAllInstancesState.let { it !is JoinAllInstancesState.Visible || !it.dataChanged })
            }

        protected abstract fun processJoinSwitchClicked(switchType: SwitchType.Join): Loaded

        protected abstract fun processNoteSwitchClicked(): Loaded

        protected abstract fun processParentInstancePickerSelect(
            key: InstanceKey?,
            viewAction: EditViewAction.ParentInstancePickerSelect,
        ): Loaded

        abstract override val isJoin: Boolean

        override val saveDelegateJoin get() = joinAllInstancesStateDelegate

        /**
         * Always true once loaded.
         */
        override val skipFirstMainDataEmission get() = true
    }

    /**
     * Loaded variants without a parent task. They share schedule editing, parent-picker handling
     * and the note switch, and they re-pick between the two NoTask variants through mutateType.
     */
    sealed class NoTask : Loaded() {

        abstract override val parentState: ParentState.NoTask

        abstract override val noteState: NoteState.Visible

        abstract override val joinAllInstancesStateDelegate: JoinAllInstancesStateDelegate.PossibleForNoTask

        /**
         * Picking a parent instance may make schedules appear, so the note is reset when there
         * were none before.
         */
        override fun processParentInstancePickerSelect(
            key: InstanceKey?,
            viewAction: EditViewAction.ParentInstancePickerSelect,
        ): Loaded = potentiallyClearNote {
            copyParentInstanceState(parentInstanceState.processParentInstancePickerSelect(key, viewAction))
        }

        protected abstract override fun copyParentInstanceState(newParentInstanceState: ParentInstanceState): NoTask

        /**
         * Saving the schedule dialog can switch variants because schedules may appear or
         * disappear, and it resets the note under the same rule.
         */
        final override fun processScheduleDialogResultChange(dialogDelegate: ScheduleState.DialogStateDelegateForViewAction): NoTask = potentiallyClearNote {
            mutateScheduleState { it.processScheduleDialogResultChange(dialogDelegate) }
        }

        /**
         * Schedule actions re-pick the variant but, unlike the dialog save, leave the note
         * untouched.
         */
        final override fun processScheduleState(
            dialogDelegate: ScheduleState.DialogStateDelegateForViewAction,
            viewAction: EditViewAction.Schedule,
        ): NoTask = mutateScheduleState { it.processScheduleState(dialogDelegate, viewAction) }

        /**
         * State changes and project selections re-pick the variant via copyLoadedState, and
         * deletion is left to the concrete variant. Selecting a task starts a task set that also
         * resets the parent instance to Absent.
         */
        final override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            viewAction: EditViewAction.ParentPickerViewAction,
        ) = when (val pickerViewAction = viewAction.viewAction) {
            is ParentPickerFragment.ViewAction.ParentState -> {
                processParentPickerFragmentParentState(editDataProvider, dialogStateDelegate, pickerViewAction)
            }
            is ParentPickerFragment.ViewAction.Delete -> processParentPickerDelete(dialogStateDelegate, pickerViewAction)
            is ParentPickerFragment.ViewAction.Select -> when (val result = dialogStateDelegate.mapSelect(pickerViewAction)) {
                is ParentState.DialogStateDelegate.SelectResult.Task -> processParentTaskSet(result.taskKey, true)
                is ParentState.DialogStateDelegate.SelectResult.Project -> copyLoadedState(
                    parentState.processParentPickerSelectProject(
                        editDataProvider,
                        result,
                    )
                )
            }
        }

        private fun processParentPickerFragmentParentState(
            provider: EditDataProvider,
            delegate: ParentState.DialogStateDelegate,
            pickerViewAction: ParentPickerFragment.ViewAction.ParentState,
        ): Loaded {
            val newParentState = parentState.processParentPickerViewAction(provider, delegate, pickerViewAction)
            return copyLoadedState(newParentState)
        }

        protected abstract fun processParentPickerDelete(
            dialogStateDelegate: ParentState.DialogStateDelegate,
            pickerViewAction: ParentPickerFragment.ViewAction.Delete,
        ): NoTaskOther

        final override fun processNoteSwitchClicked() = copyNoteState(noteState.processNoteSwitchClicked())

        protected abstract fun copyNoteState(newNoteState: NoteState.Enabled): NoTask

        protected abstract fun mutateType(
            scheduleState: ScheduleState = this.scheduleState,
            parentState: ParentState.NoTask = this.parentState,
        ): NoTask

        /**
         * Only the schedule changes; the parent argument keeps its default of the current parent.
         */
        private fun mutateScheduleState(function: (ScheduleState) -> ScheduleState) = mutateType(function(scheduleState))

        // Resets the note when the state had neither schedules nor parent instances before the change.
        private fun potentiallyClearNote(function: () -> NoTask): NoTask {
            // The counts are taken before running the change, because the result may be a
            // different variant. For example, with no schedules and no child schedules, adding a
            // schedule yields a note of Enabled(false); with one schedule already present, the new
            // note is kept.
            val hadSchedules = scheduleState.notChildSchedules.isNotEmpty()
            val hadInstanceSchedules = parentInstanceState.childSchedules.isNotEmpty()

            val newState = function()

            return if (!hadSchedules && !hadInstanceSchedules)
                newState.copyNoteState(NoteState.Enabled(false))
            else
                newState
        }

        companion object {

            /**
             * Wraps parent and schedules in a combination object and lets it call one of the two
             * builders, so callers only say how each variant is built.
             */
            fun initialize(
                parentState: ParentState.NoTask,
                scheduleState: ScheduleState,
                other: (NoTaskScheduleStateCombination.Other) -> NoTaskOther,
                hasBoth: (NoTaskScheduleStateCombination.HasBoth) -> NoTaskHasProjectHasSchedules,
            ) = NoTaskScheduleStateCombination(parentState, scheduleState).initializeParentScheduleState(
                other,
                hasBoth
            )
        }
    }

    /**
     * NoTask variant for combinations other than a project with schedules; assignment is never
     * allowed and the note stays visible.
     */
    data class NoTaskOther(
        override val initialStateData: InitialStateData,
        private val stateCombination: NoTaskScheduleStateCombination.Other,
        override val parentInstanceState: ParentInstanceState,
        override val joinAllInstancesStateDelegate: JoinAllInstancesStateDelegate.PossibleForNoTask,
        override val isJoin: Boolean,
        override val noteState: NoteState.Visible,
    ) : NoTask() {

        /**
         * Parent and schedules come from the stored combination, so they always change together.
         */
        override val parentState get() = stateCombination.parentState
        override val scheduleState get() = stateCombination.scheduleState
        override val assignedToState = AssignedToState.NotAllowed

        /**
         * The join delegate and note visibility depend on the parent instance, so both are
         * recomputed with it.
         */
        override fun copyParentInstanceState(newParentInstanceState: ParentInstanceState) = copy(
            parentInstanceState = newParentInstanceState,
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToNoTask(parentState, scheduleState, newParentInstanceState),
            noteState = noteState.toVisible(scheduleState, newParentInstanceState)
        )

        /**
         * Re-runs initialize, so a change of schedules or parent can promote this state to
         * NoTaskHasProjectHasSchedules.
         */
        override fun mutateType(scheduleState: ScheduleState, parentState: ParentState.NoTask) = initialize(
            parentState,
            scheduleState,
            { transitionToNoTaskOther(it) },
            { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState) },
        )

        override fun processParentPickerDelete(
            dialogStateDelegate: ParentState.DialogStateDelegate,
            pickerViewAction: ParentPickerFragment.ViewAction.Delete,
        ): NoTaskOther {
            // After deletion, the combination is stored as NoProject and the join delegate is
            // recomputed; the note is left as it was.
            val newParentState = parentState.processParentPickerDelete(dialogStateDelegate, pickerViewAction)

            return copy(
                stateCombination = NoTaskScheduleStateCombination.NoProject(newParentState, scheduleState),
                joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToNoTask(newParentState, scheduleState, parentInstanceState)
            )
        }

        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = copy(
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.processJoinSwitchClicked(switchType),
        )

        /**
         * Same-type transition: copy keeps this instance's other fields instead of building a new
         * state.
         */
        override fun transitionToNoTaskOther(stateCombination: NoTaskScheduleStateCombination.Other) = copy(
            stateCombination = stateCombination,
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToNoTask(
                stateCombination.parentState,
                stateCombination.scheduleState,
                parentInstanceState,
            ),
            noteState = noteState.toVisible(stateCombination.scheduleState, parentInstanceState)
        )

        override fun copyNoteState(newNoteState: NoteState.Enabled) = copy(noteState = newNoteState)

        /**
         * Invariants checked on every construction and copy: schedules with a project belong to
         * the other variant, and the join delegate must agree with the flags and sub-states. Any
         * violation throws.
         */
        init {
            if (scheduleState is ScheduleState.HasSchedules)
                check(parentState !is ParentState.NoTaskHasProject)

            JoinAllInstancesStateDelegate.checkConsistency(
                isJoin,
                joinAllInstancesStateDelegate,
                parentState,
                scheduleState,
                parentInstanceState,
            )
        }
    }

    /**
     * Variant for a project parent with schedules; it is the only one that allows user assignment,
     * and its note is always enabled.
     */
    data class NoTaskHasProjectHasSchedules(
        override val initialStateData: InitialStateData,
        override val parentState: ParentState.NoTaskHasProject,
        override val scheduleState: ScheduleState.HasSchedules,
        override val parentInstanceState: ParentInstanceState,
        override val assignedToState: AssignedToState.Allowed,
        override val joinAllInstancesStateDelegate: JoinAllInstancesStateDelegate.PossibleForNoTask,
        override val isJoin: Boolean,
        override val noteState: NoteState.Enabled,
    ) : NoTask() {

        /**
         * Only the join delegate depends on the parent instance here; the enabled note is kept as
         * is.
         */
        override fun copyParentInstanceState(newParentInstanceState: ParentInstanceState) = copy(
            parentInstanceState = newParentInstanceState,
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToNoTask(
                parentState,
                scheduleState,
                newParentInstanceState,
            )
        )

        override fun processAssignToRemoved(viewAction: EditViewAction.AssignToRemoved) = copy(
            assignedToState = assignedToState.processAssignToRemoved(viewAction)
        )

        override fun mutateType(
            scheduleState: ScheduleState,
            parentState: ParentState.NoTask,
        ) = initialize(
            parentState,
            scheduleState,
            { transitionToNoTaskOther(it) },
            { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState) },
        )

        /**
         * AssignToSet stores the chosen users, except that choosing exactly all project users is
         * stored as an empty set. For example, with project users {a, b}, choosing {a, b} stores
         * {} and choosing {a} stores {a}. AssignToClicked keeps the state and emits a dialog
         * event, pre-checking the current assignment, or all users when it is empty.
         */
        override fun processParentScheduleStateAssignedTo(viewAction: EditViewAction.AssignedTo) = when (viewAction) {
            is EditViewAction.AssignToSet -> {
                val allowedUsers = parentState.compatParentState.project.projectUsers.keys

                val newAssignedTo = if (viewAction.userKeys == allowedUsers)
                    null
                else
                    viewAction.userKeys

                copy(assignedToState = AssignedToState.Allowed(newAssignedTo.orEmpty())) to null
            }
            is EditViewAction.AssignToClicked -> {
                val projectUsers = parentState.compatParentState.project.projectUsers.values

                val checked = assignedToState.assignedTo
                    .takeIf { it.isNotEmpty() }
                    ?: projectUsers.map { it.key }

                this to EditViewEvent.ShowAssignToDialog(projectUsers, checked)
            }
        }

        /**
         * Deleting the project parent leaves the schedules behind, so the state moves to
         * NoTaskOther with a HasSchedules combination.
         */
        override fun processParentPickerDelete(
            dialogStateDelegate: ParentState.DialogStateDelegate,
            pickerViewAction: ParentPickerFragment.ViewAction.Delete,
        ): NoTaskOther {
            val newParentState = parentState.processParentPickerDelete(dialogStateDelegate, pickerViewAction)

            return transitionToNoTaskOther(NoTaskScheduleStateCombination.HasSchedules(newParentState, scheduleState))
        }

        /**
         * An explicit assignment wins. Otherwise the current one is kept while the project key
         * stays the same and reset to empty for a different project, whose users need not include
         * the old ones, as the init check requires.
         */
        override fun transitionToNoTaskHasProjectHasSchedules(
            parentState: ParentState.NoTaskHasProject,
            scheduleState: ScheduleState.HasSchedules,
            assignedToState: AssignedToState.Allowed?,
        ) = copy(
            parentState = parentState,
            scheduleState = scheduleState,
            assignedToState = assignedToState ?: if (this.parentState.compatParentState.project.projectKey == parentState.compatParentState.project.projectKey) this.assignedToState else AssignedToState.Allowed(),
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToNoTask(
                parentState,
                scheduleState,
                parentInstanceState,
            )
        )

        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = copy(
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.processJoinSwitchClicked(switchType),
        )

        override fun copyNoteState(newNoteState: NoteState.Enabled) = copy(noteState = newNoteState)

        /**
         * Computed once in init from the project's users and the current assignment.
         */
        override val assignToItem: Item.AssignTo?

        init {
            // Every assigned user must be a member of the project.
            val allowedUsers = parentState.compatParentState.project.projectUsers.keys

            check(assignedToState.assignedTo.all { it in allowedUsers })

            JoinAllInstancesStateDelegate.checkConsistency(
                isJoin,
                joinAllInstancesStateDelegate,
                parentState,
                scheduleState,
                parentInstanceState,
            )

            // Shown only for projects with more than one user; getValue relies on the check above
            // that every assigned key exists in the map.
            assignToItem = parentState.compatParentState
                .project
                .projectUsers
                .takeIf { it.size > 1 }
                ?.let { projectUsers ->
                    val assignedTo = assignedToState.assignedTo.map { projectUsers.getValue(it) }

                    Item.AssignTo(assignedTo)
                }
        }
    }

    /**
     * Variant with a task parent: no schedules, no assignment and a hidden note. Adding schedules
     * or removing the task turns it into a NoTask variant.
     */
    data class HasTask(
        override val initialStateData: InitialStateData,
        override val parentState: ParentState.HasTask,
        override val parentInstanceState: ParentInstanceState,
        override val joinAllInstancesStateDelegate: JoinAllInstancesStateDelegate.PossibleForHasTask,
        override val isJoin: Boolean,
    ) : Loaded() {

        override val scheduleState = ScheduleState.NoSchedules
        override val assignedToState = AssignedToState.NotAllowed
        override val noteState: NoteState.Hidden = NoteState.Hidden

        /**
         * Converts the parent through onSchedulesSet, then re-picks a NoTask variant using the
         * changed schedules.
         */
        private fun convertOnSchedulesSet(function: (ScheduleState) -> ScheduleState) = NoTask.initialize(
            parentState.onSchedulesSet(),
            function(scheduleState),
            { transitionToNoTaskOther(it) },
            { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState) },
        )

        override fun processScheduleDialogResultChange(dialogDelegate: ScheduleState.DialogStateDelegateForViewAction): Loaded {
            // Requires the first element of schedulesForChange to be null, since this state holds
            // no schedules that could be changed.
            check(dialogDelegate.schedulesForChange.first == null)

            return convertOnSchedulesSet { it.processScheduleDialogResultChange(dialogDelegate) }
        }

        /**
         * Removing the task falls back to the parent's replacement data: its schedules decide the
         * variant, and its assignment is carried only into the project-with-schedules variant. The
         * other variant requires that assignment to be absent or empty.
         */
        override fun processTaskRemoved(viewAction: EditViewAction.TaskRemoved): Loaded {
            val scheduleData = parentState.compatParentState.scheduleReplacementData
            val scheduleState = scheduleData.toScheduleState()
            val parentState = parentState.processTaskRemoved()

            return NoTask.initialize(
                parentState,
                scheduleState,
                { stateCombination ->
                    val assignedTo = scheduleData?.assignedTo

                    check(assignedTo.isNullOrEmpty())

                    transitionToNoTaskOther(stateCombination)
                },
                { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState, scheduleData.toAssignedToState()) },
            )
        }

        /**
         * Null replacement data or an empty schedule list both give NoSchedules.
         */
        private fun CompatParentState.ScheduleReplacementData?.toScheduleState(): ScheduleState {
            return when {
                this == null -> ScheduleState.NoSchedules
                notChildSchedules.isEmpty() -> ScheduleState.NoSchedules
                else -> ScheduleState.HasSchedules(notChildSchedules)
            }
        }

        private fun CompatParentState.ScheduleReplacementData?.toAssignedToState() = AssignedToState.Allowed(this?.assignedTo.orEmpty())

        /**
         * State changes and project selections keep HasTask, with the parent and join delegate
         * replaced. Deletion may leave HasTask depending on the new parent. Selecting a task
         * starts a task set without resetting the parent instance.
         */
        override fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: ParentState.DialogStateDelegate,
            viewAction: EditViewAction.ParentPickerViewAction,
        ) = when (val pickerViewAction = viewAction.viewAction) {
            is ParentPickerFragment.ViewAction.ParentState -> {
                parentState.processParentPickerViewAction(editDataProvider, dialogStateDelegate, pickerViewAction)
                    .let(this::transitionToHasTask)
            }
            is ParentPickerFragment.ViewAction.Delete -> {
                // Deletion returns the new parent together with optional replacement schedule
                // data.
                val (parentState, scheduleData) = parentState.processParentPickerViewActionDelete(editDataProvider, dialogStateDelegate)

                when (parentState) {
                    is ParentState.NoTask -> {
                        val scheduleState = scheduleData.toScheduleState()

                        NoTask.initialize(
                            parentState,
                            scheduleState,
                            { transitionToNoTaskOther(it) },
                            { transitionToNoTaskHasProjectHasSchedules(it.parentState, it.scheduleState) },
                        )
                    }
                    is ParentState.HasTask -> {
                        // A task parent after deletion must come without replacement schedules.
                        check(scheduleData == null)

                        transitionToHasTask(parentState)
                    }
                }
            }
            is ParentPickerFragment.ViewAction.Select -> when (val result = dialogStateDelegate.mapSelect(pickerViewAction)) {
                is ParentState.DialogStateDelegate.SelectResult.Task -> processParentTaskSet(result.taskKey)
                is ParentState.DialogStateDelegate.SelectResult.Project -> transitionToHasTask(parentState.processParentPickerSelectProject(editDataProvider, result))
            }
        }

        override fun processParentInstancePickerSelect(key: InstanceKey?, viewAction: EditViewAction.ParentInstancePickerSelect): HasTask {
            val newParentInstanceState = parentInstanceState.processParentInstancePickerSelect(key, viewAction)

            return copyParentInstanceState(newParentInstanceState)
        }

        override fun copyParentInstanceState(newParentInstanceState: ParentInstanceState) = copy(
            parentInstanceState = newParentInstanceState,
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToHasTask(parentState, scheduleState, newParentInstanceState),
        )

        /**
         * The note is hidden in this variant, so its switch is rejected.
         */
        override fun processNoteSwitchClicked(): Nothing = throw IllegalStateException()

        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = copy(
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.processJoinSwitchClicked(switchType),
        )

        override fun transitionToHasTask(parentState: ParentState.HasTask) = copy(
            parentState = parentState,
            joinAllInstancesStateDelegate = joinAllInstancesStateDelegate.transitionToHasTask(parentState, scheduleState, parentInstanceState),
        )

        /**
         * Join delegate consistency is verified on every construction and copy, throwing on a
         * mismatch.
         */
        init {
            JoinAllInstancesStateDelegate.checkConsistency(
                isJoin,
                joinAllInstancesStateDelegate,
                parentState,
                scheduleState,
                parentInstanceState,
            )
        }
    }
}
