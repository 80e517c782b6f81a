/*
 * Models the join-related part of an edit dialog's state as a small state machine with four
 * concrete cases: Schedule, Task, Other and NotJoin. Two predicates decide which case applies.
 * Schedule.checkCondition looks at the schedule and parent-instance state, Task.tryCondition looks
 * at the parent state, and the schedule predicate wins when both hold. Each case carries a
 * join-all-instances state and a preserve-projects state, and the Schedule, Task and Other
 * constructors check that preserve-projects is Visible exactly when join-all-instances is in
 * effect. Instance transitions move an existing case to a new one as the inputs change, while the
 * companion transitions rebuild a case from a parcelable SerializableState.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import kotlinx.parcelize.Parcelize

/**
 * Every implementation is immutable: transitions and switch clicks return a new delegate, or the
 * same object, instead of changing fields.
 */
sealed interface JoinAllInstancesStateDelegate : DialogState.SaveDelegateProvider.Join {

    val joinAllInstancesState: JoinAllInstancesState
    val preserveProjectsState: PreserveProjectsState

    /**
     * Captures only the two switch states, not the inputs, so the companion
     * transitionToHasTask/transitionToNoTask can rebuild a delegate from it together with fresh
     * parent, schedule and parent-instance state.
     */
    fun toSerializableState() = SerializableState(joinAllInstancesState, preserveProjectsState)

    /**
     * Schedule is tested first, so when both predicates hold the result is Schedule. Task is
     * picked only for a HasTask parent that passes Task.tryCondition, and everything else becomes
     * Other. Each branch calls the implementation's own transition, which decides what survives of
     * the current switch states.
     */
    fun transitionToHasTask(
        parentState: ParentState,
        scheduleState: ScheduleState,
        parentInstanceState: ParentInstanceState,
    ): PossibleForHasTask {
        val scheduleCondition = Schedule.checkCondition(scheduleState, parentInstanceState)
        val taskCondition = Task.tryCondition(parentState)

        return when {
            scheduleCondition -> transitionToSchedule(scheduleState, parentInstanceState)

            taskCondition != null -> {
                // Always holds here because the schedule branch is tried first; it documents that
                // priority.
                check(!scheduleCondition)

                transitionToTask(taskCondition)
            }

            else -> transitionToOther(parentState, scheduleState, parentInstanceState)
        }
    }

    /**
     * The caller must pass a parent state that fails Task.tryCondition, otherwise check throws
     * IllegalStateException; the choice is then only between Schedule and Other.
     */
    fun transitionToNoTask(
        parentState: ParentState,
        scheduleState: ScheduleState,
        parentInstanceState: ParentInstanceState,
    ): PossibleForNoTask {
        val taskCondition = Task.tryCondition(parentState)

        check(taskCondition == null)

        return if (Schedule.checkCondition(scheduleState, parentInstanceState))
            transitionToSchedule(scheduleState, parentInstanceState)
        else
            transitionToOther(parentState, scheduleState, parentInstanceState)
    }

    fun transitionToTask(parentState: ParentState.HasTask): Task

    fun transitionToSchedule(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState): Schedule

    fun processJoinSwitchClicked(switchType: SwitchType.Join): JoinAllInstancesStateDelegate

    /**
     * Default used by Schedule and Task; Other overrides it with a plain copy. The current
     * preserve-projects state goes through transitionPreserveProjects, so a Visible value keeps
     * its checked flag while a Hidden one starts as Visible(false).
     */
    fun transitionToOther(parentState: ParentState, scheduleState: ScheduleState, parentInstanceState: ParentInstanceState): Other {
        // Other always uses the hidden join state, which joins all instances, so the
        // preserve-projects transition below yields Visible.
        val newJoinAllInstancesState = Other.joinAllInstancesState

        return Other(
            parentState,
            scheduleState,
            parentInstanceState,
            preserveProjectsState.transitionPreserveProjects(newJoinAllInstancesState) as PreserveProjectsState.Visible,
        )
    }

    /**
     * Narrows return types so the has-task path can only yield Schedule, Task, Other or NotJoin,
     * and switch clicks stay within the same family.
     */
    sealed interface PossibleForHasTask : JoinAllInstancesStateDelegate {

        override fun processJoinSwitchClicked(switchType: SwitchType.Join): PossibleForHasTask
    }

    /**
     * Like PossibleForHasTask but without Task, since a no-task parent can never satisfy
     * Task.tryCondition.
     */
    sealed interface PossibleForNoTask : JoinAllInstancesStateDelegate {

        override fun processJoinSwitchClicked(switchType: SwitchType.Join): PossibleForNoTask
    }

    sealed interface HasJoin : JoinAllInstancesStateDelegate {

        /**
         * Forwards the provider's flags to the state objects, so they always follow the current
         * switch states.
         */
        override val joinAllInstances get() = joinAllInstancesState.joinAllInstances
        override val preserveProjects get() = preserveProjectsState.preserveProjects
    }

    /**
     * Chosen when Schedule.checkCondition holds. It exposes the join switch and passes both switch
     * states unchanged into Task.
     */
    data class Schedule(
        private val scheduleState: ScheduleState,
        private val parentInstanceState: ParentInstanceState,
        override val joinAllInstancesState: JoinAllInstancesState.Visible,
        override val preserveProjectsState: PreserveProjectsState,
    ) : HasJoin, PossibleForHasTask, PossibleForNoTask, Visible {

        init {
            // Inputs that fail the condition throw IllegalStateException here, so even a
            // transitionToSchedule copy must receive qualifying schedule inputs.
            check(checkCondition(scheduleState, parentInstanceState))

            // With the flag fixed at true, preserve-projects must be Visible when the join state
            // joins all instances and Hidden otherwise.
            checkConsistency(true, preserveProjectsState, joinAllInstancesState)
        }

        override fun transitionToTask(parentState: ParentState.HasTask) =
            Task(
                parentState,
                joinAllInstancesState,
                preserveProjectsState,
            )

        override fun transitionToSchedule(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState) =
            copy(
                scheduleState = scheduleState,
                parentInstanceState = parentInstanceState,
            )

        /**
         * Toggling join re-derives preserve-projects. Turning join off hides it; turning it on
         * from Hidden shows it unchecked as Visible(false), which keeps the init consistency check
         * satisfied. Toggling preserve-projects leaves the join state alone.
         */
        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = when (switchType) {
            SwitchType.JoinAllInstances -> {
                val newJoinAllInstancesState = joinAllInstancesState.toggle()

                copy(
                    joinAllInstancesState = newJoinAllInstancesState,
                    preserveProjectsState = preserveProjectsState.transitionPreserveProjects(newJoinAllInstancesState),
                )
            }

            SwitchType.PreserveProjects -> {
                copy(preserveProjectsState = preserveProjectsState.toggle())
            }
        }

        companion object {

            /**
             * Traces: one Single non-child schedule and no child schedules gives true; the same
             * with one child schedule gives false; two non-child schedules give false. With no
             * non-child schedules, exactly one child schedule gives true, and zero or two child
             * schedules give false.
             */
            fun checkCondition(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState): Boolean {
                val singleNotChildSchedule = scheduleState.notChildSchedules.singleOrNull()
                val singleChildSchedule = parentInstanceState.childSchedules.singleOrNull()

                return when {
                    singleNotChildSchedule != null -> parentInstanceState.childSchedules.isEmpty() && singleNotChildSchedule is ScheduleDataWrapper.Single

                    scheduleState.notChildSchedules.isNotEmpty() -> false

                    singleChildSchedule != null -> true

                    else -> false
                }
            }
        }
    }

    companion object {

        /**
         * Visible is expected only when both the flag and the join state say join. For example,
         * flag true with a non-joining state, or flag false as for NotJoin, expects Hidden. A
         * mismatch throws IllegalStateException naming both classes.
         */
        fun checkConsistency(
            joinAllInstances: Boolean,
            preserveProjectsState: PreserveProjectsState,
            joinAllInstancesState: JoinAllInstancesState,
        ) {
            val expectedClass = if (joinAllInstances && joinAllInstancesState.joinAllInstances) {
                PreserveProjectsState.Visible::class
            } else {
                PreserveProjectsState.Hidden::class
            }

            check(preserveProjectsState::class == expectedClass) {
                "class mismatch: ${preserveProjectsState::class} vs $expectedClass"
            }
        }

        // Hidden when not joining; otherwise keeps an existing visible state or starts a new unchecked one
        fun PreserveProjectsState?.transitionPreserveProjects(newJoinAllInstancesState: JoinAllInstancesState): PreserveProjectsState {
            if (!newJoinAllInstancesState.joinAllInstances) return PreserveProjectsState.Hidden

            return when (this) {
                null, PreserveProjectsState.Hidden -> PreserveProjectsState.Visible(false)
                is PreserveProjectsState.Visible -> this
            }
        }

        /**
         * Rebuilds a delegate from saved state plus current inputs. hasJoin false short-circuits
         * to NotJoin whatever was saved, and the branch order matches the instance
         * transitionToHasTask.
         */
        fun transitionToHasTask(
            hasJoin: Boolean,
            serializableState: SerializableState?,
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ): PossibleForHasTask {
            if (!hasJoin) return NotJoin

            val scheduleCondition = Schedule.checkCondition(scheduleState, parentInstanceState)
            val taskParentState = Task.tryCondition(parentState)

            return when {
                scheduleCondition -> {
                    // A null save, or a saved join state that is not Visible, fails the cast and
                    // falls back to Visible.default, because Schedule requires a Visible join
                    // state.
                    val joinAllInstancesState = serializableState?.joinAllInstancesState as? JoinAllInstancesState.Visible
                        ?: JoinAllInstancesState.Visible.default

                    // The saved preserve-projects state is re-derived against the chosen join
                    // state. A null save therefore yields Visible(false) or Hidden depending on
                    // that state.
                    val preserveProjectsState = serializableState?.preserveProjectsState.transitionPreserveProjects(joinAllInstancesState)

                    Schedule(
                        scheduleState,
                        parentInstanceState,
                        joinAllInstancesState,
                        preserveProjectsState,
                    )
                }

                taskParentState != null -> {
                    val joinAllInstancesState = serializableState?.joinAllInstancesState as? JoinAllInstancesState.Visible
                        ?: JoinAllInstancesState.Visible.default

                    val preserveProjectsState = serializableState?.preserveProjectsState.transitionPreserveProjects(joinAllInstancesState)

                    Task(
                        taskParentState,
                        joinAllInstancesState,
                        preserveProjectsState,
                    )
                }

                else -> {
                    // As with transitionToOther, the hidden join state joins all instances, so
                    // this returns Visible.
                    val preserveProjectsState = serializableState?.preserveProjectsState.transitionPreserveProjects(Other.joinAllInstancesState)

                    Other(
                        parentState,
                        scheduleState,
                        parentInstanceState,
                        preserveProjectsState as PreserveProjectsState.Visible,
                    )
                }
            }
        }

        /**
         * Same rebuilding for the no-task case; a parent that passes Task.tryCondition makes check
         * throw.
         */
        fun transitionToNoTask(
            hasJoin: Boolean,
            serializableState: SerializableState?,
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ): PossibleForNoTask {
            if (!hasJoin) return NotJoin

            val taskCondition = Task.tryCondition(parentState)
            check(taskCondition == null)

            return if (Schedule.checkCondition(scheduleState, parentInstanceState)) {
                val joinAllInstancesState = serializableState?.joinAllInstancesState as? JoinAllInstancesState.Visible
                    ?: JoinAllInstancesState.Visible.default

                val preserveProjectsState = serializableState?.preserveProjectsState.transitionPreserveProjects(joinAllInstancesState)

                Schedule(
                    scheduleState,
                    parentInstanceState,
                    joinAllInstancesState,
                    preserveProjectsState,
                )
            } else {
                val preserveProjectsState = serializableState?.preserveProjectsState.transitionPreserveProjects(Other.joinAllInstancesState)

                Other(
                    parentState,
                    scheduleState,
                    parentInstanceState,
                    preserveProjectsState as PreserveProjectsState.Visible,
                )
            }
        }

        /**
         * Recomputes the case the inputs call for, with the same priority as the transitions, and
         * requires the delegate to be exactly that class before checking its two switch states.
         * For NotJoin, hasJoin false expects a Hidden preserve-projects state, which the object
         * has.
         */
        fun checkConsistency(
            hasJoin: Boolean,
            delegate: JoinAllInstancesStateDelegate,
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ) {
            val expectedClass = if (hasJoin) {
                when {
                    Schedule.checkCondition(scheduleState, parentInstanceState) -> Schedule::class

                    Task.tryCondition(parentState) != null -> Task::class

                    else -> Other::class
                }
            } else {
                NotJoin::class
            }

            check(delegate::class == expectedClass) { "class mismatch: ${delegate::class} vs $expectedClass" }

            checkConsistency(
                hasJoin,
                delegate.preserveProjectsState,
                delegate.joinAllInstancesState,
            )
        }
    }

    /**
     * Implemented by Schedule and Task, the cases that expose the join switch; Other is left out
     * because its join state is fixed.
     */
    sealed interface Visible : JoinAllInstancesStateDelegate {

        override val joinAllInstancesState: JoinAllInstancesState.Visible
    }

    /**
     * Snapshot produced by toSerializableState. It holds only the switch states, not the inputs
     * that choose the case.
     */
    @Parcelize
    data class SerializableState(
        val joinAllInstancesState: JoinAllInstancesState,
        val preserveProjectsState: PreserveProjectsState,
    ) : Parcelable

    /**
     * Chosen for a HasTask parent that passes tryCondition when the schedule condition fails.
     */
    data class Task(
        private val parentState: ParentState.HasTask,
        override val joinAllInstancesState: JoinAllInstancesState.Visible,
        override val preserveProjectsState: PreserveProjectsState,
    ) : HasJoin, PossibleForHasTask, Visible {

        init {
            // Throws IllegalStateException if the parent no longer qualifies, including on a
            // transitionToTask copy.
            check(checkCondition(parentState))

            checkConsistency(
                true,
                preserveProjectsState,
                joinAllInstancesState,
            )
        }

        override fun transitionToTask(parentState: ParentState.HasTask) = copy(parentState = parentState)

        /**
         * Keeps the join state. For a consistent preserve-projects state,
         * transitionPreserveProjects returns the same value: Visible stays Visible when joining,
         * and Hidden stays Hidden when not.
         */
        override fun transitionToSchedule(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState) =
            Schedule(
                scheduleState,
                parentInstanceState,
                joinAllInstancesState,
                preserveProjectsState.transitionPreserveProjects(joinAllInstancesState),
            )

        override fun processJoinSwitchClicked(switchType: SwitchType.Join): PossibleForHasTask = when (switchType) {
            SwitchType.JoinAllInstances -> {
                val newJoinAllInstancesState = joinAllInstancesState.toggle()

                copy(
                    joinAllInstancesState = newJoinAllInstancesState,
                    preserveProjectsState = preserveProjectsState.transitionPreserveProjects(newJoinAllInstancesState),
                )
            }

            SwitchType.PreserveProjects -> copy(preserveProjectsState = preserveProjectsState.toggle())
        }

        companion object {

            /**
             * Returns the parent narrowed to HasTask when its task passes
             * topLevelTaskIsSingleSchedule, otherwise null. A parent that is not HasTask always
             * gives null.
             */
            fun tryCondition(parentState: ParentState): ParentState.HasTask? {
                if (parentState !is ParentState.HasTask) return null

                val task = parentState.compatParentState.task

                return if (!task.topLevelTaskIsSingleSchedule) null else parentState
            }

            fun checkCondition(parentState: ParentState) = tryCondition(parentState) != null
        }
    }

    /**
     * The fallback when neither predicate holds. Its join state is fixed to the companion's hidden
     * value, so only the preserve-projects switch works, and that state is typed Visible.
     */
    data class Other(
        val parentState: ParentState,
        val scheduleState: ScheduleState,
        private val parentInstanceState: ParentInstanceState,
        override val preserveProjectsState: PreserveProjectsState.Visible,
    ) : HasJoin, PossibleForHasTask, PossibleForNoTask {

        /**
         * Declared before init so it is already assigned when init passes it to checkConsistency;
         * moved below init, it would still be null there.
         */
        override val joinAllInstancesState = Companion.joinAllInstancesState

        init {
            // Both predicates must fail, so Other never overlaps Schedule or Task.
            check(!Task.checkCondition(parentState))
            check(!Schedule.checkCondition(scheduleState, parentInstanceState))

            checkConsistency(
                true,
                preserveProjectsState,
                joinAllInstancesState,
            )
        }

        override fun transitionToTask(parentState: ParentState.HasTask): Task {
            // Other's hidden join state cannot seed a Task, which needs a Visible one, so the join
            // switch restarts at Visible.default. Preserve-projects is kept if that default joins
            // and becomes Hidden otherwise.
            val newJoinAllInstancesState = JoinAllInstancesState.Visible.default

            return Task(
                parentState,
                newJoinAllInstancesState,
                preserveProjectsState.transitionPreserveProjects(newJoinAllInstancesState),
            )
        }

        override fun transitionToSchedule(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState): Schedule {
            val newJoinAllInstancesState = JoinAllInstancesState.Visible.default

            return Schedule(
                scheduleState,
                parentInstanceState,
                newJoinAllInstancesState,
                preserveProjectsState.transitionPreserveProjects(newJoinAllInstancesState),
            )
        }

        /**
         * Stays in Other and only swaps the inputs, keeping the preserve-projects switch. Init
         * re-checks both predicates against the new inputs.
         */
        override fun transitionToOther(
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ) = copy(
            parentState = parentState,
            scheduleState = scheduleState,
            parentInstanceState = parentInstanceState,
        )

        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = when (switchType) {
            // Other exposes no join switch, so a join click here throws IllegalStateException.
            SwitchType.JoinAllInstances -> throw IllegalStateException()

            SwitchType.PreserveProjects -> copy(preserveProjectsState = preserveProjectsState.toggle())
        }

        companion object {

            val joinAllInstancesState = JoinAllInstancesState.Hidden
        }
    }

    /**
     * Used whenever hasJoin is false. Both switch states are Hidden, and the provider's Join
     * members are delegated to Join.illegal.
     */
    object NotJoin : PossibleForHasTask,
        PossibleForNoTask,
        DialogState.SaveDelegateProvider.Join by DialogState.SaveDelegateProvider.Join.illegal {

        override val joinAllInstancesState = JoinAllInstancesState.Hidden

        override val preserveProjectsState = PreserveProjectsState.Hidden

        /**
         * Stays NotJoin for any inputs, overriding the condition-based defaults.
         */
        override fun transitionToHasTask(
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ) = this

        override fun transitionToNoTask(
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ) = this

        /**
         * Direct transitions always throw UnsupportedOperationException for NotJoin. Only
         * transitionToHasTask and transitionToNoTask may be called, and they return the object
         * itself.
         */
        override fun transitionToTask(parentState: ParentState.HasTask) = throw UnsupportedOperationException()

        override fun transitionToSchedule(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState) = throw UnsupportedOperationException()

        override fun transitionToOther(
            parentState: ParentState,
            scheduleState: ScheduleState,
            parentInstanceState: ParentInstanceState,
        ) = throw UnsupportedOperationException()

        override fun processJoinSwitchClicked(switchType: SwitchType.Join) = throw IllegalStateException()
    }
}
