/*
 * Holds the editable list of top-level ("not child") schedules and turns view actions and dialog
 * results into a new immutable state. NoSchedules stands for the empty list and HasSchedules for a
 * non-empty, duplicate-free one. Removing the last entry yields NoSchedules rather than an empty
 * HasSchedules. Each state converts to a Parcelable SerializableState and back through toState, so
 * it can be saved and restored.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper

sealed class ScheduleState {

    sealed interface SerializableState : Parcelable {

        fun toState(): ScheduleState
    }

    /**
     * Replace and both remove actions throw here, since there is no schedule to act on; adding
     * works through processScheduleDialogResultChange.
     */
    object NoSchedules : ScheduleState() {

        override val notChildSchedules = emptyList<ScheduleDataWrapper>()

        override val scheduleStateDelegateForViewAction: DialogState.ScheduleStateDelegateForViewAction =
            object : DialogState.ScheduleStateDelegateForViewAction { override val notChildSchedules = emptyList<ScheduleDataWrapper>() }

        override fun replaceNotChildSchedule(oldSchedule: ScheduleDataWrapper, newSchedule: ScheduleDataWrapper) =
            throw IllegalStateException()

        override fun processScheduleState(
            dialogDelegate: DialogStateDelegateForViewAction,
            viewAction: EditViewAction.Schedule
        ) = when (viewAction) {
            is EditViewAction.ScheduleDialogRemoveClicked -> throw IllegalStateException()
            is EditViewAction.ScheduleRemoved -> throw IllegalStateException()
        }

        override fun toSerializableState() = SerializableState

        object SerializableState : ScheduleState.SerializableState {

            override fun toState() = NoSchedules

            override fun describeContents() = 0

            // The object carries no data; only a marker value is written.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {

                // Reads the marker back so the parcel position matches what writeToParcel wrote,
                // then returns the single shared instance.
                override fun createFromParcel(source: Parcel) =
                    SerializableState.also { source.readInt() }

                override fun newArray(size: Int) = arrayOfNulls<SerializableState?>(size)
            }
        }
    }

    data class HasSchedules private constructor(override val notChildSchedules: List<ScheduleDataWrapper>) : ScheduleState() {

        companion object {

            /**
             * Callers go through this, which drops duplicates and keeps first occurrences, e.g.
             * [A, B, A] becomes [A, B].
             */
            operator fun invoke(notChildSchedules: List<ScheduleDataWrapper>) = HasSchedules(notChildSchedules.distinct())
        }

        init {
            // An empty list fails here with IllegalStateException, so empty states must be
            // NoSchedules.
            check(notChildSchedules.isNotEmpty())
        }

        override val scheduleStateDelegateForViewAction: DialogState.ScheduleStateDelegateForViewAction =
            object : DialogState.ScheduleStateDelegateForViewAction { override val notChildSchedules = this@HasSchedules.notChildSchedules }

        /**
         * Rebuilding through invoke deduplicates the transformed list again.
         */
        private fun mutateNotChildSchedules(mutator: (List<ScheduleDataWrapper>) -> List<ScheduleDataWrapper>) =
            invoke(mutator(notChildSchedules))

        override fun replaceNotChildSchedule(oldSchedule: ScheduleDataWrapper, newSchedule: ScheduleDataWrapper) =
            mutateNotChildSchedules {
                // Example: replacing B with C in [A, B, C] gives [A, C, C], which invoke reduces
                // to [A, C].
                val index = it.indexOf(oldSchedule)

                it.toMutableList().apply { set(index, newSchedule) }
            }

        private fun removeNotChildSchedule(schedule: ScheduleDataWrapper): ScheduleState {
            // The minus operator removes only the first equal element; since the list is distinct,
            // that is the only match.
            val newSchedules = notChildSchedules - schedule

            // NoSchedules is required here because an empty HasSchedules would fail the init
            // check.
            return if (newSchedules.isEmpty()) NoSchedules else invoke(newSchedules)
        }

        /**
         * A dialog removal takes the schedule from the dialog delegate, while a direct removal
         * takes it from the action itself.
         */
        override fun processScheduleState(
            dialogDelegate: DialogStateDelegateForViewAction,
            viewAction: EditViewAction.Schedule
        ) = when (viewAction) {
            is EditViewAction.ScheduleDialogRemoveClicked -> removeNotChildSchedule(
                dialogDelegate.oldScheduleForRemove
            )
            is EditViewAction.ScheduleRemoved -> removeNotChildSchedule(viewAction.schedule)
        }

        override fun toSerializableState() = SerializableState(notChildSchedules)

        class SerializableState(private val notChildSchedules: List<ScheduleDataWrapper>) : ScheduleState.SerializableState {

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {

                    // Reads the count first, then that many parcelables, in the same order
                    // writeToParcel writes them.
                    override fun createFromParcel(source: Parcel) = mutableListOf<ScheduleDataWrapper?>().apply {
                        repeat(source.readInt()) {
                            add(source.readParcelable<ScheduleDataWrapper>(SerializableState::class.java.classLoader))
                        }
                    }.let {
                        // The cast relies on each written entry coming from a non-null list.
                        @Suppress("UNCHECKED_CAST")
                        SerializableState(it as List<ScheduleDataWrapper>)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<SerializableState?>(size)
                }
            }

            // Uses the constructor directly, so the list is not deduplicated again.
            override fun toState() = HasSchedules(notChildSchedules)

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(notChildSchedules.size)
                notChildSchedules.forEach { dest.writeParcelable(it, flags) }
            }
        }
    }

    abstract fun processScheduleState(
        dialogDelegate: DialogStateDelegateForViewAction,
        viewAction: EditViewAction.Schedule
    ): ScheduleState

    protected abstract fun replaceNotChildSchedule(oldSchedule: ScheduleDataWrapper, newSchedule: ScheduleDataWrapper): HasSchedules

    interface DialogStateDelegateForViewAction {

        val schedulesForChange: Pair<ScheduleDataWrapper?, ScheduleDataWrapper>

        val oldScheduleForRemove: ScheduleDataWrapper
    }

    /**
     * A null old schedule means a new one was created, so it is appended; otherwise the old one is
     * replaced in place. On NoSchedules only the append path works, giving a one-element list.
     */
    fun processScheduleDialogResultChange(dialogDelegate: DialogStateDelegateForViewAction): HasSchedules {
        val (oldSchedule, newSchedule) = dialogDelegate.schedulesForChange

        return oldSchedule?.let { replaceNotChildSchedule(oldSchedule, newSchedule) } ?: HasSchedules(notChildSchedules + newSchedule)
    }

    abstract val notChildSchedules: List<ScheduleDataWrapper>

    /**
     * Setting a parent task clears all top-level schedules, whatever the current state.
     */
    fun processParentTaskSet() = NoSchedules

    abstract fun toSerializableState(): SerializableState

    /**
     * Exposes the current list to dialog state through DialogState's delegate interface.
     */
    abstract val scheduleStateDelegateForViewAction: DialogState.ScheduleStateDelegateForViewAction
}
