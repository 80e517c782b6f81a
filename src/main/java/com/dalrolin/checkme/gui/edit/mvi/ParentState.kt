/*
 * Models the parent (task and/or project) chosen in the edit screen as a state machine. It starts
 * at Uninitialized, becomes Loading once the activity is created, and turns into one of four
 * Loaded variants when main data arrives. Each Loaded state answers edit and picker actions by
 * returning a new state instead of changing itself. States are saved through SerializableState,
 * and Initialized states always restore as Loading so they reload from their CurrentParentSource.
 * DialogStateDelegate decides how each picker mode maps select, delete and cancel results onto the
 * parent state.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.CompatParentState
import com.dalrolin.checkme.gui.edit.CompatProject
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemViewState
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.TaskKey

/**
 * Default members below throw IllegalStateException, so a state must override them before callers
 * may use them; calling one in the wrong state fails fast.
 */
sealed interface ParentState : DialogState.ParentStateDelegateForDialogStateViewAction {

    /**
     * Holds the key of the parent state as it was when first loaded; Loaded.dataChanged compares
     * the current key against it.
     */
    class InitialStateData(val parentStateKey: CompatParentState.StateKey) : Parcelable {

        companion object {

            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<InitialStateData> {

                // Reads back the one Parcelable written by writeToParcel; the !! makes a parcel
                // holding null fail here.
                override fun createFromParcel(parcel: Parcel) =
                        InitialStateData(parcel.readParcelable<CompatParentState.StateKey>(InitialStateData::class.java.classLoader)!!)

                override fun newArray(size: Int) = arrayOfNulls<InitialStateData?>(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(parentStateKey, flags)
        }
    }

    /**
     * Parcelable snapshot of a state; toState rebuilds a live ParentState after restore.
     */
    interface SerializableState : Parcelable {

        fun toState(): ParentState
    }

    fun processActivityCreated(viewAction: EditViewAction.ActivityCreated): Initialized

    /**
     * Only HasTask, NoTaskNoProject and NoTaskHasProject override this, so Uninitialized, Loading
     * and HasTask-free paths that reach the default throw.
     */
    fun processParentPickerViewAction(
            editDataProvider: EditDataProvider,
            dialogStateDelegate: DialogStateDelegate,
            viewAction: ParentPickerFragment.ViewAction.ParentState
    ): Loaded = throw IllegalStateException()

    val internalState: EditInternalState.Parent

    fun toSerializableState(): SerializableState

    /**
     * Only Loaded overrides this, deriving it from compatParentState.
     */
    override val currentParentSourceSet: EditViewModel.CurrentParentSource.Set
        get() = throw IllegalStateException()

    /**
     * Only HasTask overrides this; on NoTask states, Loading and Uninitialized it throws.
     */
    override fun showParentTaskPicker(): Boolean = throw IllegalStateException()

    val parentStateInfoForViewState: DialogState.ParentStateInfoForViewState

    object Uninitialized : ParentState {

        override val internalState = EditInternalState.Parent.Uninitialized

        /**
         * A null initialStateData makes processMainData take the initial key from the first main
         * data, and skipFirstMainDataEmission is false so that first emission is used.
         */
        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated): Loading {
            return Loading(null, viewAction.editParameters.currentParentSource, false)
        }

        override fun toSerializableState() = SerializableState

        /**
         * Singleton snapshot with no real data; writeToParcel writes a placeholder int that
         * createFromParcel reads and drops, keeping the parcel position in step.
         */
        object SerializableState : ParentState.SerializableState {

            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<SerializableState> = object : Parcelable.Creator<SerializableState> {

                override fun createFromParcel(parcel: Parcel): SerializableState {
                    parcel.readInt()

                    return SerializableState
                }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState?>(size)
            }

            override fun toState() = Uninitialized

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        }

        override val parentStateInfoForViewState = DialogState.ParentStateInfoForViewState(null, null)
    }

    /**
     * States that know where the parent comes from; processMainData turns any of them into a
     * Loaded state.
     */
    sealed interface Initialized : ParentState {

        val initialStateData: InitialStateData?

        val currentParentSource: EditViewModel.CurrentParentSource

        /**
         * A restored or reloaded state reuses its initialStateData, so dataChanged keeps comparing
         * against the first loaded key; a fresh one takes the current key. Example: a HasTask
         * state whose task matches the initial parent instance and has multiple instances becomes
         * HasTaskHasSwitch with the switch unchecked.
         */
        fun processMainData(mainData: EditViewModel.MainData): Loaded {
            val currentParentState = mainData.currentParentState
            val initialStateData = initialStateData ?: InitialStateData(currentParentState.stateKey)
            return when (currentParentState) {
                is CompatParentState.NoTaskNoProject -> NoTaskNoProject(initialStateData)
                is CompatParentState.NoTaskHasProject -> NoTaskHasProject(initialStateData, currentParentState)
                is CompatParentState.HasTask -> if (HasTask.showSwitch(currentParentState, mainData.initialParentInstanceKey)) {
                    HasTaskHasSwitch.new(initialStateData, currentParentState)
                } else {
                    HasTaskOther(initialStateData, currentParentState)
                }
            }
        }

        /**
         * Only initialStateData and currentParentSource are saved, not compatParentState; on
         * restore toState returns Loading, which loads the parent again.
         */
        override fun toSerializableState() = SerializableState(initialStateData, currentParentSource)

        val dialogParentDelegate: DialogState.SaveDelegateProvider.Parent

        class SerializableState(
                private val initialStateData: InitialStateData?,
                private val currentParentSource: EditViewModel.CurrentParentSource,
        ) : ParentState.SerializableState {

            companion object {

                @Suppress("unused")
                @JvmField
                val CREATOR: Parcelable.Creator<SerializableState> =
                        object : Parcelable.Creator<SerializableState> {

                            // A leading int flags whether InitialStateData follows; when it is 1,
                            // its fields are read inline through its CREATOR, matching the inline
                            // write in writeToParcel. Read order must stay equal to write order.
                            override fun createFromParcel(parcel: Parcel) = SerializableState(
                                    if (parcel.readInt() == 0) {
                                        null
                                    } else {
                                        InitialStateData.CREATOR.createFromParcel(parcel)
                                    },
                                    parcel.readParcelable<EditViewModel.CurrentParentSource>(SerializableState::class.java.classLoader)!!,
                            )

                            override fun newArray(size: Int) = arrayOfNulls<SerializableState?>(size)
                        }
            }

            /**
             * Restored states do not skip the first main data emission, because nothing was loaded
             * yet.
             */
            override fun toState(): Loading {
                return Loading(initialStateData, currentParentSource, false)
            }

            override fun describeContents() = 0

            /**
             * Writes the presence flag, then InitialStateData inline if present, then
             * currentParentSource; createFromParcel depends on exactly this order.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                initialStateData?.also {
                    dest.writeInt(1)

                    it.writeToParcel(dest, flags)
                } ?: dest.writeInt(0)

                dest.writeParcelable(currentParentSource, flags)
            }
        }
    }

    /**
     * Waiting for main data for currentParentSource; skipFirstMainDataEmission is true only when
     * processParentTaskSet starts the load.
     */
    class Loading(
            override val initialStateData: InitialStateData?,
            override val currentParentSource: EditViewModel.CurrentParentSource,
            val skipFirstMainDataEmission: Boolean,
    ) : Initialized {

        override val internalState = EditInternalState.Parent.Loading(currentParentSource)

        override val dialogParentDelegate
            get() = object : DialogState.SaveDelegateProvider.Parent {

                // Evaluated each time the getter builds a new object, so reading
                // dialogParentDelegate throws at once unless the source is a set task.
                val task = (currentParentSource as? EditViewModel.CurrentParentSource.Set.HasTask) ?: throw IllegalStateException()

                override fun getDialogParentState(editDataProvider: EditDataProvider) = task.toDialogParentState()
            }

        /**
         * Returns itself, so a repeated activity creation does not restart loading.
         */
        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated) = this

        override val parentStateInfoForViewState = DialogState.ParentStateInfoForViewState(null, null)
    }

    /**
     * States with a resolved CompatParentState; every transition builds a new state object.
     */
    sealed class Loaded : Initialized {

        abstract val compatParentState: CompatParentState

        abstract override val initialStateData: InitialStateData

        abstract val overrideProjectSwitchState: SwitchViewState

        /**
         * These factories are open so a variant can keep its own extra data when staying the same
         * kind, e.g. HasTaskHasSwitch keeps its switch through copy and NoTaskNoProject returns
         * itself.
         */
        protected open fun toNoTaskNoProject() = NoTaskNoProject(initialStateData)

        protected open fun toNoTaskHasProject(compatParentState: CompatParentState.NoTaskHasProject) =
                NoTaskHasProject(initialStateData, compatParentState)

        protected open fun toHasTaskOther(compatParentState: CompatParentState.HasTask) = HasTaskOther(initialStateData, compatParentState)

        protected open fun toHasTaskHasSwitch(compatParentState: CompatParentState.HasTask) = HasTaskHasSwitch.new(initialStateData, compatParentState)

        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated) = this

        /**
         * Overridden by HasTask and NoTaskHasProject; NoTaskNoProject keeps this throwing default.
         */
        open fun processViewAction(
                editDataProvider: EditDataProvider,
                viewAction: EditViewAction.Parent,
        ): Loaded = throw IllegalStateException()

        /**
         * Setting the task already shown keeps this state; any other task goes back to Loading
         * with the same initialStateData, skipping the first main data emission.
         */
        fun processParentTaskSet(taskKey: TaskKey): Initialized {
            return if (compatParentState.task?.taskKey == taskKey) {
                this
            } else {
                Loading(initialStateData, compatParentState.setTaskKey(taskKey), true)
            }
        }

        /**
         * Recomputed on each access from compatParentState, so it always follows the current
         * parent.
         */
        final override val currentParentSource get() = compatParentState.toCurrentParentSource()

        override val currentParentSourceSet get() = compatParentState.toCurrentParentSource()

        /**
         * Lazy is enough because compatParentState never changes within one instance; transitions
         * create new instances.
         */
        override val internalState by lazy { EditInternalState.Parent.Loaded(compatParentState) }

        override val parentStateInfoForViewState by lazy {
            DialogState.ParentStateInfoForViewState(compatParentState.task?.taskKey, compatParentState.project?.projectKey)
        }

        /**
         * Only HasTaskHasSwitch replaces Gone with a visible switch.
         */
        open val addToAllInstancesState: AddToAllInstancesState = AddToAllInstancesState.Gone

        /**
         * Picks the Loaded variant for a new CompatParentState through the open factories, so the
         * current variant's overrides apply.
         */
        fun toStateFromCompat(
                editDataProvider: EditDataProvider,
                compatParentState: CompatParentState,
        ) = when (compatParentState) {
            is CompatParentState.NoTaskNoProject -> toNoTaskNoProject()
            is CompatParentState.NoTaskHasProject -> toNoTaskHasProject(compatParentState)
            is CompatParentState.HasTask -> toHasTask(editDataProvider, compatParentState)
        }

        fun toHasTask(
                editDataProvider: EditDataProvider,
                compatParentState: CompatParentState.HasTask,
        ): HasTask {
            // The switch variant depends on the initial parent instance from main data, the same
            // rule processMainData uses.
            return if (HasTask.showSwitch(compatParentState, editDataProvider.mainData.initialParentInstanceKey)) {
                toHasTaskHasSwitch(compatParentState)
            } else {
                toHasTaskOther(compatParentState)
            }
        }

        /**
         * True once the parent state key differs from the one first loaded.
         */
        open val dataChanged get() = compatParentState.stateKey != initialStateData.parentStateKey

        abstract fun processParentPickerSelectProject(
                editDataProvider: EditDataProvider,
                selectResult: DialogStateDelegate.SelectResult.Project,
        ): Loaded
    }

    /**
     * HasTask variant shown when the task has several instances and the "add to all instances"
     * switch is offered.
     */
    data class HasTaskHasSwitch(
            override val initialStateData: InitialStateData,
            override val compatParentState: CompatParentState.HasTask,
            override val addToAllInstancesState: AddToAllInstancesState.Visible,
    ) : HasTask() {

        companion object {

            /**
             * New switch states start unchecked.
             */
            fun new(initialStateData: InitialStateData, parentState: CompatParentState.HasTask) = HasTaskHasSwitch(initialStateData, parentState, AddToAllInstancesState.Visible(false))
        }

        /**
         * A checked switch counts as a change even when the parent key equals the initial one.
         */
        override val dataChanged get() = super.dataChanged || addToAllInstancesState.checked

        /**
         * Uses copy so the switch state survives a change of parent state.
         */
        override fun toHasTaskHasSwitch(compatParentState: CompatParentState.HasTask) = copy(compatParentState = compatParentState)

        override val dialogParentDelegate
            get() = object : DialogState.SaveDelegateProvider.Parent {
                override fun getDialogParentState(editDataProvider: EditDataProvider): DialogState.SaveDelegateProvider.Parent.State.HasTask {
                    // Checked switch saves the task itself as parent; unchecked saves the initial
                    // parent instance, which must exist and belong to the same task, otherwise !!
                    // or check throws.
                    val parent = if (addToAllInstancesState.addToAllInstances) {
                        DialogState.SaveDelegateProvider.Parent.State.HasTask.TaskParent.Task(compatParentState.task.taskKey)
                    } else {
                        val initialParentInstanceKey = editDataProvider.mainData.initialParentInstanceKey!!.also {
                            check(it.taskKey == compatParentState.task.taskKey)
                        }

                        DialogState.SaveDelegateProvider.Parent.State.HasTask.TaskParent.Instance(initialParentInstanceKey)
                    }

                    // Inherit saves just the parent; Override also carries the project key, which
                    // may be null.
                    return when (val state = compatParentState) {
                        is CompatParentState.Inherit -> DialogState.SaveDelegateProvider.Parent.State.Inherit(parent)
                        is CompatParentState.Override -> DialogState.SaveDelegateProvider.Parent.State.Override(
                                parent,
                                state.project?.projectKey,
                        )
                    }
                }
            }

        override fun onAddToAllInstancesSwitchClicked() =
                copy(addToAllInstancesState = addToAllInstancesState.onAddToAllInstancesSwitchClicked())
    }

    /**
     * HasTask variant with no "add to all instances" switch.
     */
    data class HasTaskOther(
            override val initialStateData: InitialStateData,
            override val compatParentState: CompatParentState.HasTask,
    ) : HasTask() {

        override fun toHasTaskOther(compatParentState: CompatParentState.HasTask) = copy(compatParentState = compatParentState)

        /**
         * This variant shows no switch, so a click on it is not expected and throws.
         */
        override fun onAddToAllInstancesSwitchClicked() = throw IllegalStateException()

        override val dialogParentDelegate
            get() = object : DialogState.SaveDelegateProvider.Parent {
                override fun getDialogParentState(editDataProvider: EditDataProvider) = compatParentState.toDialogParentState()
            }
    }

    sealed class HasTask : Loaded() {

        companion object {

            /**
             * True only when the task is the initial parent instance's task and has multiple
             * instances. For that task hasMultipleInstances must be non-null (!! throws), and for
             * any other task it must be null (check throws). Example: initial task T1 with true
             * gives true; T2 with null gives false; T2 with false throws.
             */
            fun showSwitch(compatParentState: CompatParentState.HasTask, initialParentInstanceKey: InstanceKey?): Boolean {
                val task = compatParentState.task

                return if (task.taskKey == initialParentInstanceKey?.taskKey) {
                    task.hasMultipleInstances!!
                } else {
                    check(task.hasMultipleInstances == null)

                    false
                }
            }
        }

        abstract override val compatParentState: CompatParentState.HasTask

        /**
         * The override switch is checked exactly when the task does not inherit.
         */
        override val overrideProjectSwitchState get() = SwitchViewState.Visible(!compatParentState.inherit)

        /**
         * The parent task picker is offered only while inheriting.
         */
        override fun showParentTaskPicker() = compatParentState.inherit

        /**
         * Each action rebuilds the state through toHasTask, so the switch variant is chosen again
         * from the new CompatParentState.
         */
        override fun processViewAction(editDataProvider: EditDataProvider, viewAction: EditViewAction.Parent) = when (viewAction) {
            is EditViewAction.SwitchClicked -> when (viewAction.switchType) {
                is SwitchType.OverrideProject -> toHasTask(editDataProvider, compatParentState.setInherit(!compatParentState.inherit))
                is SwitchType.AddToAllInstances -> onAddToAllInstancesSwitchClicked()
            }
            is EditViewAction.ProjectRemoved -> toHasTask(editDataProvider, compatParentState.clearProject())
        }

        override fun processParentPickerViewAction(
                editDataProvider: EditDataProvider,
                dialogStateDelegate: DialogStateDelegate,
                viewAction: ParentPickerFragment.ViewAction.ParentState,
        ) = when (viewAction) {
            is ParentPickerFragment.ViewAction.LoadedCommon -> this
            // The delegate decides what cancel means; with a forced project delete it reverts to
            // inherit.
            ParentPickerFragment.ViewAction.Cancel -> toHasTask(editDataProvider, dialogStateDelegate.mapCancel(compatParentState))
        }

        override fun processParentPickerSelectProject(
                editDataProvider: EditDataProvider,
                selectResult: DialogStateDelegate.SelectResult.Project,
        ) = toHasTask(editDataProvider, compatParentState.setProject(selectResult.project))

        /**
         * Returns the new state plus any schedule replacement data; with the Task delegate the
         * task is cleared, so the result can be a NoTask state.
         */
        fun processParentPickerViewActionDelete(
                editDataProvider: EditDataProvider,
                dialogStateDelegate: DialogStateDelegate
        ): Pair<Loaded, CompatParentState.ScheduleReplacementData?> {
            val pair = dialogStateDelegate.mapDelete(compatParentState)

            return toStateFromCompat(editDataProvider, pair.first) to pair.second
        }

        /**
         * Clearing the task yields a NoTask state, chosen by whether a project remains.
         */
        fun processTaskRemoved() = toNoTask(compatParentState.clearTask())

        private fun toNoTask(state: CompatParentState.NoTask) = when (state) {
            is CompatParentState.NoTaskNoProject -> toNoTaskNoProject()
            is CompatParentState.NoTaskHasProject -> toNoTaskHasProject(state)
        }

        /**
         * Applying schedules also leads to a NoTask state, taken from
         * CompatParentState.onSchedulesSet.
         */
        fun onSchedulesSet() = toNoTask(compatParentState.onSchedulesSet())

        protected abstract fun onAddToAllInstancesSwitchClicked(): HasTaskHasSwitch
    }

    /**
     * States without a task; the override switch is hidden.
     */
    sealed class NoTask : Loaded() {

        override val overrideProjectSwitchState = SwitchViewState.Hidden

        /**
         * Returns a state with neither task nor project, or throws when the delegate forbids it.
         */
        abstract fun processParentPickerDelete(
                dialogStateDelegate: DialogStateDelegate,
                pickerViewAction: ParentPickerFragment.ViewAction.Delete,
        ): NoTaskNoProject

        override val dialogParentDelegate
            get() = object : DialogState.SaveDelegateProvider.Parent {
                override fun getDialogParentState(editDataProvider: EditDataProvider) = compatParentState.toDialogParentState()
            }
    }

    /**
     * Variant with neither task nor project.
     */
    data class NoTaskNoProject(
            override val initialStateData: InitialStateData,
    ) : NoTask() {

        override fun processParentPickerViewAction(
                editDataProvider: EditDataProvider,
                dialogStateDelegate: DialogStateDelegate,
                viewAction: ParentPickerFragment.ViewAction.ParentState,
        ): Loaded {
            // LoadedCommon changes nothing; Cancel is allowed only when the delegate permits it,
            // so Gone and a forced Project delete throw.
            when (viewAction) {
                is ParentPickerFragment.ViewAction.LoadedCommon -> Unit
                ParentPickerFragment.ViewAction.Cancel -> {
                    if (dialogStateDelegate.isCancelFromNoTaskNoProjectIllegal) throw IllegalStateException()
                }
            }

            return this
        }

        /**
         * Nothing to delete, so it returns itself.
         */
        override fun processParentPickerDelete(
                dialogStateDelegate: DialogStateDelegate,
                pickerViewAction: ParentPickerFragment.ViewAction.Delete
        ) = this

        override val compatParentState = CompatParentState.NoTaskNoProject

        override fun processParentPickerSelectProject(
                editDataProvider: EditDataProvider,
                selectResult: DialogStateDelegate.SelectResult.Project,
        ) = toNoTaskHasProject(compatParentState.setProject(selectResult.project))

        /**
         * Already this variant, so it returns itself instead of building a new one.
         */
        override fun toNoTaskNoProject() = this
    }

    /**
     * No task but a project is set.
     */
    data class NoTaskHasProject(
            override val initialStateData: InitialStateData,
            override val compatParentState: CompatParentState.NoTaskHasProject,
    ) : NoTask() {

        /**
         * The override switch is hidden for NoTask, so a click on it throws; removing the project
         * falls back to NoTaskNoProject.
         */
        override fun processViewAction(
                editDataProvider: EditDataProvider,
                viewAction: EditViewAction.Parent,
        ) = when (viewAction) {
            is EditViewAction.SwitchClicked -> throw IllegalStateException()
            is EditViewAction.ProjectRemoved -> toNoTaskNoProject()
        }

        override fun processParentPickerViewAction(
                editDataProvider: EditDataProvider,
                dialogStateDelegate: DialogStateDelegate,
                viewAction: ParentPickerFragment.ViewAction.ParentState,
        ) = when (viewAction) {
            is ParentPickerFragment.ViewAction.LoadedCommon -> this
            // Cancel keeps the variant and takes the project state as mapped by the delegate.
            ParentPickerFragment.ViewAction.Cancel -> copy(compatParentState = dialogStateDelegate.mapCancel(compatParentState))
        }

        override fun processParentPickerDelete(
                dialogStateDelegate: DialogStateDelegate,
                pickerViewAction: ParentPickerFragment.ViewAction.Delete
        ): NoTaskNoProject {
            // Only the Project delegate allows this; Gone and Task throw.
            if (dialogStateDelegate.isDeleteFromNoTaskHasProjectIllegal) throw IllegalStateException()

            return toNoTaskNoProject()
        }

        override fun processParentPickerSelectProject(
                editDataProvider: EditDataProvider,
                selectResult: DialogStateDelegate.SelectResult.Project,
        ) = toNoTaskHasProject(compatParentState.setProject(selectResult.project))

        override fun toNoTaskHasProject(compatParentState: CompatParentState.NoTaskHasProject) =
                copy(compatParentState = compatParentState)
    }

    /**
     * Strategy for the picker dialog's current mode, used by states to map select, delete and
     * cancel results.
     */
    sealed interface DialogStateDelegate {

        val isCancelFromNoTaskNoProjectIllegal: Boolean

        val isDeleteFromNoTaskHasProjectIllegal: Boolean

        fun mapSelect(pickerViewAction: ParentPickerFragment.ViewAction.Select): SelectResult

        fun mapDelete(parentState: CompatParentState.HasTask): Pair<CompatParentState, CompatParentState.ScheduleReplacementData?>

        fun mapCancel(parentState: CompatParentState.HasTask): CompatParentState.HasTask

        fun mapCancel(parentState: CompatParentState.NoTaskHasProject): CompatParentState.NoTaskHasProject

        /**
         * Only ParentInstance overrides this; the other delegates throw.
         */
        val parentInstanceKey: InstanceKey?
            get() = throw IllegalStateException()

        /**
         * Used when no picker is shown; every mapping throws, and both flags mark cancel and
         * delete as illegal.
         */
        object Gone : DialogStateDelegate {

            override fun mapSelect(pickerViewAction: ParentPickerFragment.ViewAction.Select) = throw IllegalStateException()

            override val isCancelFromNoTaskNoProjectIllegal = true

            override val isDeleteFromNoTaskHasProjectIllegal = true

            override fun mapDelete(parentState: CompatParentState.HasTask) = throw IllegalStateException()

            override fun mapCancel(parentState: CompatParentState.HasTask) = throw IllegalStateException()

            override fun mapCancel(parentState: CompatParentState.NoTaskHasProject) = throw IllegalStateException()
        }

        /**
         * Project picker; items are the entries offered, and forceDelete changes what cancel
         * means.
         */
        class Project(private val forceDelete: Boolean, private val items: List<ProjectPickerItemData>?) : DialogStateDelegate {

            override fun mapSelect(pickerViewAction: ParentPickerFragment.ViewAction.Select): SelectResult.Project {
                // Select needs loaded items; the entry must be a ProjectPickerItemViewState or the
                // cast throws, and single throws when no item or several items match the key.
                val currentItems = items ?: throw IllegalStateException()

                val projectKey = (pickerViewAction.entryData as ProjectPickerItemViewState).entryKey
                val data = currentItems.single { it.entryKey == projectKey }

                return SelectResult.Project(data.toProject())
            }

            /**
             * Cancel from NoTaskNoProject is illegal only when a delete is forced.
             */
            override val isCancelFromNoTaskNoProjectIllegal = forceDelete

            override val isDeleteFromNoTaskHasProjectIllegal = false

            /**
             * Deleting clears the project and yields no schedule replacement data.
             */
            override fun mapDelete(parentState: CompatParentState.HasTask) = parentState.clearProject() to null

            override fun mapCancel(parentState: CompatParentState.HasTask): CompatParentState.HasTask {
                // With a forced delete, cancel switches back to inheriting the project.
                return if (forceDelete) parentState.setInherit(true) else parentState
            }

            override fun mapCancel(parentState: CompatParentState.NoTaskHasProject): CompatParentState.NoTaskHasProject {
                // A forced delete cannot be cancelled while the state has a project but no task.
                if (forceDelete) throw IllegalStateException()

                return parentState
            }
        }

        /**
         * Task picker delegate; it leaves cancelled states unchanged.
         */
        object Task : DialogStateDelegate {

            override fun mapSelect(pickerViewAction: ParentPickerFragment.ViewAction.Select): SelectResult.Task {
                val pickerTask = pickerViewAction.entryData
                // The check throws for any entry that is not a task and smart-casts it for the
                // lines after it.
                check(pickerTask is TaskPickerItem.Task)

                return SelectResult.Task(pickerTask.entryKey, pickerTask.isNote)
            }

            override val isCancelFromNoTaskNoProjectIllegal = false

            override val isDeleteFromNoTaskHasProjectIllegal = true

            /**
             * Deleting clears the task and passes on the task state's schedule replacement data.
             */
            override fun mapDelete(parentState: CompatParentState.HasTask) =
                    parentState.clearTask() to parentState.scheduleReplacementData

            override fun mapCancel(parentState: CompatParentState.HasTask) = parentState

            override fun mapCancel(parentState: CompatParentState.NoTaskHasProject) = parentState
        }

        /**
         * Result of mapSelect, holding either the picked task key with its note flag or the picked
         * project.
         */
        sealed interface SelectResult {

            class Task(val taskKey: TaskKey, val isNote: Boolean) : SelectResult

            class Project(val project: CompatProject) : SelectResult
        }

        /**
         * Carries only parentInstanceKey; every mapping and flag throws.
         */
        class ParentInstance internal constructor(override val parentInstanceKey: InstanceKey?) : DialogStateDelegate {

            override fun mapSelect(pickerViewAction: ParentPickerFragment.ViewAction.Select) = throw IllegalStateException()

            override val isCancelFromNoTaskNoProjectIllegal get() = throw IllegalStateException()

            override val isDeleteFromNoTaskHasProjectIllegal get() = throw IllegalStateException()

            override fun mapDelete(parentState: CompatParentState.HasTask) = throw IllegalStateException()

            override fun mapCancel(parentState: CompatParentState.HasTask) = throw IllegalStateException()

            override fun mapCancel(parentState: CompatParentState.NoTaskHasProject) = throw IllegalStateException()
        }
    }
}
