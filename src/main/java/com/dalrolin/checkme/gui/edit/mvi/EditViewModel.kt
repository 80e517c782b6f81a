/*
 * Drives the task edit screen: a StateMachine owns the screen state, which is restored from and
 * written back to the SavedStateHandle. Three domain listeners load the main edit data, the
 * project picker list and the task picker list. Each listener's parameters are recomputed
 * reactively by combining the EditParameters passed to start with parts of the state machine's
 * internal state, so a new query or a new parent triggers a fresh fetch. Fetched results land in
 * BehaviorRelays that editDataProvider exposes back to the state machine. start must run first so
 * those parameters exist, and stop and onCleared tear the listeners down.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay
import com.dalrolin.checkme.domainmodel.UserScope
import com.dalrolin.checkme.domainmodel.extensions.getCreateTaskData
import com.dalrolin.checkme.domainmodel.extensions.getCreateTaskProjectPickerData
import com.dalrolin.checkme.domainmodel.extensions.getCreateTaskTaskPickerData
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.gui.edit.CompatParentScheduleState
import com.dalrolin.checkme.gui.edit.CompatParentState
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerData
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerData
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem
import com.dalrolin.checkme.gui.mvi.StateMachine
import com.dalrolin.checkme.gui.mvi.mapResult
import com.dalrolin.checkme.gui.mvi.mapResultObservable
import com.dalrolin.checkme.gui.mvi.serialize
import com.dalrolin.checkme.viewmodels.DomainData
import com.dalrolin.checkme.viewmodels.DomainListener
import com.dalrolin.checkme.viewmodels.ObservableDomainViewModel
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.time.orNextHour
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import com.mindorks.scheduler.Priority
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.plusAssign
import kotlinx.parcelize.Parcelize
import java.util.SortedMap

class EditViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Collects the state machine's, the relays' and the parameter pipelines' subscriptions. It is
     * disposed only in onCleared, after the delegates are stopped.
     */
    private val clearedDisposable = CompositeDisposable()

    /**
     * Holds the EditParameters passed to start. As a BehaviorRelay it replays them to every
     * pipeline in the second init block, and it backs editDataProvider.editParameters, which
     * throws until start has run.
     */
    internal val editParametersRelay = BehaviorRelay.create<EditParameters>()

    internal val mainDomainListener = object : DomainListener<MainData>() {

        override val priority = Priority.EDIT_SCREEN

        override val domainResultFetcher = object : DomainListener.DomainResultFetcher<MainData> {

            // Reads mainDelegate.parameters when a fetch happens rather than capturing it, so each
            // fetch uses the latest MainParameters. mainDelegate is declared further down, so this
            // body depends on nothing calling it before construction finishes.
            override fun getDomainResult(userScope: UserScope) = mainDelegate.parameters.let {
                userScope.getCreateTaskData(it.startParameters, it.currentParentSource)
            }
        }
    }
    internal val mainDelegate: ObservableDomainViewModel.Delegate<MainParameters> = ObservableDomainViewModel.Delegate(mainDomainListener)

    internal val projectPickerDomainListener = object : DomainListener<ProjectPickerData>() {

        // Follows the same pattern as the main fetcher, but goes through the domain factory with
        // the project picker's current search criteria and start parameters.
        override val domainResultFetcher = DomainListener.DomainResultFetcher.DomainFactoryData { domainFactory ->
            projectPickerDelegate.parameters.run {
                domainFactory.getCreateTaskProjectPickerData(startParameters, searchCriteria)
            }
        }
    }
    private val projectPickerDelegate: ObservableDomainViewModel.Delegate<ProjectPickerParameters> = ObservableDomainViewModel.Delegate(projectPickerDomainListener)

    internal val taskPickerDomainListener = object : DomainListener<TaskPickerData>() {

        // Uses the task picker's current query, start parameters and grouping flag, all set by the
        // second init block.
        override val domainResultFetcher = DomainListener.DomainResultFetcher.DomainFactoryData { domainFactory ->
            taskPickerDelegate.parameters.run {
                domainFactory.getCreateTaskTaskPickerData(startParameters, searchCriteria, groupByProject)
            }
        }
    }
    private val taskPickerDelegate: ObservableDomainViewModel.Delegate<TaskPickerParameters> = ObservableDomainViewModel.Delegate(taskPickerDomainListener)

    /**
     * Fired by refresh and exposed to the state machine as refreshTriggerObservable. Because it is
     * a PublishRelay, a trigger sent while nothing is subscribed is lost.
     */
    internal val refreshTriggerRelay = PublishRelay.create<Unit>()

    // the latest data of each listener, kept so the provider can hand out the current value
    private val mainDataRelay = BehaviorRelay.create<MainData>()
    /**
     * Only the item lists are kept; the first init block maps them out of each picker's data.
     */
    private val projectPickerItemsRelay = BehaviorRelay.create<List<ProjectPickerItemData>>()
    private val taskPickerItemsRelay = BehaviorRelay.create<List<TaskPickerItem>>()

    private val editDataProvider = object : EditDataProvider {

        override val domainUpdater get() = AndroidDomainUpdater
        override val mainDataObservable get() = mainDataRelay
        // Throws if read before the main listener has delivered its first MainData.
        override val mainData get() = mainDataRelay.value!!
        override val projectPickerItemsObservable get() = projectPickerItemsRelay
        // Stays null until the project picker has produced a result.
        override val projectPickerItems get() = projectPickerItemsRelay.value
        override val taskPickerItemsObservable get() = taskPickerItemsRelay
        override val taskPickerItems get() = taskPickerItemsRelay.value
        // Throws if read before start has put EditParameters into the relay.
        override val editParameters get() = editParametersRelay.value!!
        override val refreshTriggerObservable get() = refreshTriggerRelay

        // Lets the state machine end the domain listeners without clearing the view model.
        override fun stop() = this@EditViewModel.stop()
    }

    /**
     * Starts from the state saved under KEY_STATE when one exists, otherwise from a fresh
     * EditState. View actions and next-state computations both receive editDataProvider, which is
     * why the provider and its relays must be declared before this.
     */
    private val stateMachine = StateMachine(
        savedStateHandle.get<EditState.SerializableState>(KEY_STATE)?.toState(editDataProvider) ?: EditState(),
        clearedDisposable,
        { state, editViewAction: EditViewAction -> state.processViewAction(editDataProvider, editViewAction) },
        { it.getNextStateSingle(editDataProvider) },
    )

    init {
        // Writes each state back to the SavedStateHandle so the constructor above can restore it.
        stateMachine.serialize(savedStateHandle, KEY_STATE) { it.toSerializableState() }

        // Forwards each listener's results into the relays that editDataProvider reads; the two
        // picker streams keep only their item lists.
        mainDomainListener.domainData.subscribe(mainDataRelay).addTo(clearedDisposable)
        projectPickerDomainListener.domainData.map { it.projectPickerItems }.subscribe(projectPickerItemsRelay).addTo(clearedDisposable)
        taskPickerDomainListener.domainData.map { it.taskPickerItems }.subscribe(taskPickerItemsRelay).addTo(clearedDisposable)
    }

    val viewActionConsumer = stateMachine.viewActionConsumer
    val viewEventObservable = stateMachine.viewEventObservable
    /**
     * Each state supplies its own view state stream, built from the provider's data.
     */
    val viewStateObservable = stateMachine.mapResultObservable { it.getViewStateObservable(editDataProvider) }

    private val internalStateObservable = stateMachine.mapResult { it.getInternalState() }

    // replays the latest known parent to late subscribers
    private val parentObservable = internalStateObservable.map { listOfNotNull(it.parent) }
        .distinctUntilChanged()
        .filter { it.isNotEmpty() }
        .map { it.single() }
        .replay(1)
        .apply { clearedDisposable += connect() }

    /**
     * Wires internal state into the three delegates' parameter relays. Each combineLatest emits
     * only after both editParametersRelay and its state-derived source have produced a value.
     */
    init {
        Observables.combineLatest(
            editParametersRelay,
            internalStateObservable.switchMap { internalState ->
                when {
                    // An explicit picker query wins; otherwise the search falls back to the
                    // current parent's name, and nothing is emitted until a parent exists.
                    // switchMap drops the previous source on every internal state, and the
                    // replayed parentObservable supplies the name at once. Example: query "milk"
                    // searches "milk", while no query with a parent named "Shopping" searches
                    // "Shopping".
                    internalState.parentTaskPickerQuery != null ->
                        Observable.just(SearchCriteria.Search.Query(internalState.parentTaskPickerQuery))
                    else -> parentObservable.map { SearchCriteria.Search.Query(it.name) }
                }.map { SearchCriteria(search = it) to internalState.groupIntoProject }
            },
        )
            .map { (editParameters, dialogParameters) ->
                TaskPickerParameters(dialogParameters.first, editParameters.startParameters, dialogParameters.second)
            }
            .subscribe(taskPickerDelegate.parametersRelay)
            .addTo(clearedDisposable)

        // distinctUntilChanged stops unrelated state changes from re-fetching the project picker,
        // so only a new query or new EditParameters does.
        Observable.combineLatest(
            internalStateObservable.map { it.projectPickerQuery }
                .distinctUntilChanged()
                .map { SearchCriteria(search = SearchCriteria.Search.Query(it)) },
            editParametersRelay,
        ) { searchCriteria: SearchCriteria, editParameters: EditParameters ->
            ProjectPickerParameters(searchCriteria, editParameters.startParameters)
        }
            .subscribe(projectPickerDelegate.parametersRelay)
            .addTo(clearedDisposable)

        // The parent is converted to a CurrentParentSource and deduplicated twice: first as the
        // parent itself, then after conversion. As a result, two different parents that map to the
        // same source cause no new main fetch.
        Observable.combineLatest(
            editParametersRelay.map { it.startParameters },
            internalStateObservable.map { listOfNotNull(it.parent) }
                .distinctUntilChanged()
                .filter { it.isNotEmpty() }
                .map { it.single() }
                .map { it.toCurrentParentSource() }
                .distinctUntilChanged(),
        ) { startParameters: StartParameters, currentParentSource: CurrentParentSource ->
            MainParameters(startParameters, currentParentSource)
        }.subscribe(mainDelegate.parametersRelay).addTo(clearedDisposable)
    }

    /**
     * Only emits on the relay; whatever subscribes through refreshTriggerObservable decides what
     * to reload.
     */
    fun refresh() = refreshTriggerRelay.accept(Unit)

    /**
     * The relay is filled before ActivityCreated is dispatched, so editDataProvider.editParameters
     * is already set when that action reaches the state machine. The delegates start last.
     */
    fun start(editParameters: EditParameters) {
        editParametersRelay.accept(editParameters)
        viewActionConsumer.accept(EditViewAction.ActivityCreated(editParameters))

        mainDelegate.start()
        projectPickerDelegate.start()
        taskPickerDelegate.start()
    }

    /**
     * Disposes only the three delegates; the state machine and relay subscriptions in
     * clearedDisposable stay alive until onCleared.
     */
    internal fun stop() {
        mainDelegate.dispose()
        projectPickerDelegate.dispose()
        taskPickerDelegate.dispose()
    }

    override fun onCleared() {
        // The delegates are disposed before the shared composite.
        stop()

        clearedDisposable.dispose()
    }

    companion object {

        private const val KEY_STATE = "state"
    }

    /**
     * Tells the main data fetch where the current parent comes from. Each concrete case is
     * Parcelable through Parcelize.
     */
    sealed interface CurrentParentSource : Parcelable {

        @Parcelize
        object None : CurrentParentSource

        /**
         * Covers explicit choices: a parent task (Override or Inherit) or a project without a task
         * (NoTask).
         */
        sealed interface Set : CurrentParentSource {

            val projectKey: ProjectKey<*>?
            val taskKey: TaskKey?

            sealed interface HasTask : Set {

                override val taskKey: TaskKey

                fun toDialogParentState(): DialogState.SaveDelegateProvider.Parent.State.HasTask
            }

            @Parcelize
            data class Override(override val taskKey: TaskKey, override val projectKey: ProjectKey<*>?) : HasTask {

                override fun toDialogParentState() = DialogState.SaveDelegateProvider.Parent.State.Override(taskKey, projectKey)
            }

            @Parcelize
            data class Inherit(override val taskKey: TaskKey) : HasTask {

                override val projectKey get() = null

                override fun toDialogParentState() = DialogState.SaveDelegateProvider.Parent.State.Inherit(taskKey)
            }

            @Parcelize
            data class NoTask(override val projectKey: ProjectKey<*>?) : Set {

                override val taskKey get() = null
            }
        }

        @Parcelize
        data class FromInstance(val instanceKey: InstanceKey) : CurrentParentSource

        @Parcelize
        data class FromTask(val taskKey: TaskKey) : CurrentParentSource

        @Parcelize
        object FromJoinables : CurrentParentSource
    }

    @Parcelize
    data class NameData(val textFieldData: TextFieldData, val error: Boolean) : Parcelable {

        /**
         * Starts a name with no error and an empty selection at offset 0.
         */
        constructor(name: String) : this(TextFieldData(name), false)
    }

    data class TaskData(val name: String, val note: String, val imageState: ImageState?)

    data class CustomTimeData(
        val customTimeKey: CustomTimeKey,
        val name: String,
        val hourMinutes: SortedMap<DayOfWeek, HourMinute>,
        val isMine: Boolean,
    ) {

        fun prettyPrint(dayOfWeek: DayOfWeek) = prettyPrint(setOf(dayOfWeek))

        /**
         * Appends the time only when every requested day that has an entry shares one time.
         * Example: hourMinutes {MON→9:00, TUE→9:00} with {MON, TUE} gives one distinct value, so
         * the result is the name, a space, and that HourMinute in parentheses. With TUE→10:00
         * there are two values and only the name is returned, as it is when no requested day has
         * an entry.
         */
        fun prettyPrint(daysOfWeek: Set<DayOfWeek>) =
            hourMinutes.filterKeys { daysOfWeek.contains(it) }
                .values
                .distinct()
                .singleOrNull()
                .let {
                    if (it == null)
                        ""
                    else
                        " ($it)"
                }
                .let { name + it }
    }

    @Parcelize
    data class UserData(val key: UserKey, val name: String, val photoUrl: String?) : Parcelable

    enum class Focus(val nameFocused: Boolean = false, val noteFocused: Boolean = false) {

        NONE,
        NAME(true),
        NOTE(noteFocused = true);

        /**
         * True for NAME and NOTE, false for NONE.
         */
        val fieldFocused = nameFocused || noteFocused
    }

    @Parcelize
    data class TextFieldData(val text: String, private val textRangeData: TextRangeData = TextRangeData()) : Parcelable {

        constructor(text: String, textRange: TextRange) : this(text, TextRangeData(textRange))

        fun toTextFieldValue() = TextFieldValue(text, textRangeData.textRange)

        @Parcelize
        data class TextRangeData(val start: Int, val end: Int) : Parcelable {

            constructor(range: TextRange) : this(range.start, range.end)
            // Gives an empty selection at 0, taken from TextRange.Zero.
            constructor() : this(TextRange.Zero)

            val textRange get() = TextRange(start, end)
        }
    }

    /**
     * Used as the key for the main fetch; a new value is pushed only when the start parameters or
     * the parent source change.
     */
    data class MainParameters(
        val startParameters: StartParameters,
        val currentParentSource: CurrentParentSource,
    ) : ObservableDomainViewModel.Parameters

    private data class ProjectPickerParameters(
        val searchCriteria: SearchCriteria,
        val startParameters: StartParameters,
    ) : ObservableDomainViewModel.Parameters

    @Parcelize
    class SaveParameters(val andOpen: Boolean) : Parcelable

    sealed interface ScheduleParameters {

        /**
         * Holds the schedule inputs shared by Override and Normal; FromTaskData carries none of
         * them.
         */
        interface Other : ScheduleParameters {

            val childScheduleDatas: List<ScheduleDataChild>

            val defaultScheduleOverride: DateTimePair?

            val parentScheduleState: CompatParentScheduleState

            val saveAsNote: Boolean?
        }

        object FromTaskData : ScheduleParameters

        data class Override(
            override val parentScheduleState: CompatParentScheduleState,
            override val childScheduleDatas: List<ScheduleDataChild>,
            override val saveAsNote: Boolean,
        ) : Other {

            /**
             * Override never supplies a default schedule time.
             */
            override val defaultScheduleOverride: DateTimePair? = null
        }

        data class Normal(
            override val defaultScheduleOverride: DateTimePair?,
            private val showDefaultSchedule: Boolean,
        ) : Other {

            override val childScheduleDatas get() = emptyList<ScheduleDataChild>()

            /**
             * When showDefaultSchedule is set, this is one single schedule at the override
             * resolved through orNextHour; otherwise it is the empty parent schedule state.
             */
            override val parentScheduleState
                get() = if (showDefaultSchedule)
                    CompatParentScheduleState(ScheduleData.Single(defaultScheduleOverride.orNextHour()))
                else
                    CompatParentScheduleState.empty

            /**
             * Normal leaves saveAsNote null, unlike Override, which always supplies a value.
             */
            override val saveAsNote get() = null
        }
    }

    sealed interface StartParameters {

        /**
         * Create and MigrateDescription exclude nothing. Join excludes every joined task, with
         * duplicates collapsing in the set, and TaskOrInstance excludes its copy source's task.
         */
        val excludedTaskKeys: Set<TaskKey>

        sealed interface Other : StartParameters {

            val scheduleParameters: ScheduleParameters.Other
        }

        data class Create(val parentInstanceKey: InstanceKey?, override val scheduleParameters: ScheduleParameters.Other) : Other {

            override val excludedTaskKeys = setOf<TaskKey>()
        }

        data class Join(val joinables: List<EditParameters.Join.Joinable>) : StartParameters {

            override val excludedTaskKeys = joinables.map { it.taskKey }.toSet()
        }

        data class MigrateDescription(val taskKey: TaskKey, override val scheduleParameters: ScheduleParameters.Normal) : Other {

            override val excludedTaskKeys = emptySet<TaskKey>()
        }

        data class TaskOrInstance(val copySource: EditParameters.Copy.CopySource, val scheduleParameters: ScheduleParameters.FromTaskData) : StartParameters {

            override val excludedTaskKeys = setOf(copySource.taskKey)
        }
    }

    /**
     * Holds the result of getCreateTaskData for the current MainParameters, delivered through
     * mainDataRelay.
     */
    data class MainData(
        val taskData: TaskData?,
        val customTimeDatas: Map<CustomTimeKey, CustomTimeData>,
        val parentTaskDescription: String?,
        val defaultScheduleOverride: DateTimePair?,
        val defaultParentScheduleState: CompatParentScheduleState,
        val defaultChildSchedules: List<ScheduleDataWrapperChild>,
        val currentParentState: CompatParentState,
        val initialParentInstanceKey: InstanceKey?,
        val saveAsNote: Boolean,
    ) : DomainData() {

        /**
         * Resolves the possibly null override through orNextHour, the same helper Normal uses for
         * its default schedule.
         */
        val defaultScheduleDateTimePair get() = defaultScheduleOverride.orNextHour()

        /**
         * Wraps that resolved time as a single schedule and converts it into dialog data; it is
         * recomputed on every read.
         */
        val defaultScheduleDialogData
            get() = ScheduleDataWrapper.Single.getScheduleDialogData(ScheduleData.Single(defaultScheduleDateTimePair))
    }

    /**
     * Built in the second init block from EditParameters, the picker query or the parent name, and
     * the groupIntoProject flag.
     */
    private data class TaskPickerParameters(
        val searchCriteria: SearchCriteria,
        val startParameters: StartParameters,
        val groupByProject: Boolean,
    ) : ObservableDomainViewModel.Parameters
}
