/*
 * Sorts a no-task parent state and a schedule state into exactly one of four cases: no project
 * with no schedules, no project with schedules, a project without schedules, or a project with
 * schedules. The companion invoke functions pick the case. initializeParentScheduleState then
 * sends that case to one of two builders supplied by the caller, so the has-both case is handled
 * apart from the other three.
 */
package com.dalrolin.checkme.gui.edit.mvi

sealed interface NoTaskScheduleStateCombination {

    val parentState: ParentState.NoTask
    val scheduleState: ScheduleState

    companion object {

        /**
         * A parent with no project goes to NoProject, whatever its schedules are. For a parent
         * with a project, NoSchedules yields HasProject and HasSchedules yields HasBoth; for
         * example, NoTaskHasProject plus HasSchedules gives HasBoth.
         */
        operator fun invoke(
            parentState: ParentState.NoTask,
            scheduleState: ScheduleState,
        ): NoTaskScheduleStateCombination {
            return when (parentState) {
                is ParentState.NoTaskNoProject -> NoProject(parentState, scheduleState)

                is ParentState.NoTaskHasProject -> when (scheduleState) {
                    ScheduleState.NoSchedules -> HasProject(parentState)
                    is ScheduleState.HasSchedules -> HasBoth(parentState, scheduleState)
                }
            }
        }
    }

    /**
     * Each case calls exactly one of the two lambdas, with itself as the receiver; the other
     * lambda is not invoked.
     */
    fun initializeParentScheduleState(
        other: Other.() -> ParentScheduleState.NoTaskOther,
        hasBoth: HasBoth.() -> ParentScheduleState.NoTask,
    ): ParentScheduleState.NoTask

    /**
     * Groups every case except HasBoth, so one override sends all three to the other builder.
     */
    sealed interface Other : NoTaskScheduleStateCombination {

        override fun initializeParentScheduleState(
            other: Other.() -> ParentScheduleState.NoTaskOther,
            hasBoth: HasBoth.() -> ParentScheduleState.NoTask,
        ) = other()
    }

    data class HasProject(
        override val parentState: ParentState.NoTaskHasProject,
    ) : Other {
        /**
         * Fixed to NoSchedules, since the factory builds HasProject only when the schedule state
         * has none.
         */
        override val scheduleState = ScheduleState.NoSchedules
    }

    data class HasBoth(
        override val parentState: ParentState.NoTaskHasProject,
        override val scheduleState: ScheduleState.HasSchedules,
    ) : NoTaskScheduleStateCombination {

        /**
         * The hasBoth builder must return a NoTaskHasProjectHasSchedules; any other NoTask result
         * makes this cast throw ClassCastException.
         */
        override fun initializeParentScheduleState(
            other: Other.() -> ParentScheduleState.NoTaskOther,
            hasBoth: HasBoth.() -> ParentScheduleState.NoTask,
        ) = hasBoth() as ParentScheduleState.NoTaskHasProjectHasSchedules
    }

    sealed interface NoProject : Other {

        companion object {

            /**
             * Applies the same schedule split as the outer factory, here for parents without a
             * project.
             */
            operator fun invoke(
                parentState: ParentState.NoTaskNoProject,
                scheduleState: ScheduleState,
            ): NoProject {
                return when (scheduleState) {
                    ScheduleState.NoSchedules -> HasNeither(parentState)
                    is ScheduleState.HasSchedules -> HasSchedules(parentState, scheduleState)
                }
            }
        }

        override val parentState: ParentState.NoTaskNoProject
    }

    data class HasNeither(
        override val parentState: ParentState.NoTaskNoProject,
    ) : NoProject {

        override val scheduleState = ScheduleState.NoSchedules
    }

    data class HasSchedules(
        override val parentState: ParentState.NoTaskNoProject,
        override val scheduleState: ScheduleState.HasSchedules,
    ) : NoProject
}
