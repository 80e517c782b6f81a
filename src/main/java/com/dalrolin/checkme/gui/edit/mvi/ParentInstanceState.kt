/*
 * Holds the child schedules picked under parent instances while editing. The state is either
 * Absent (no children) or Present (a non-empty list with no duplicates). processViewAction and
 * processParentInstancePickerSelect turn view actions into a new state by calling each subclass's
 * own replace and remove logic. Removing the last child from Present gives Absent. Each state
 * converts to a Parcelable SerializableState, and toState turns it back into a live state for
 * saving and restoring.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ScheduleDataChild
import kotlinx.parcelize.Parcelize

sealed class ParentInstanceState {

    abstract val childSchedules: List<ScheduleDataWrapperChild>

    abstract val parentInstanceStateDelegateForViewAction: DialogState.ParentInstanceStateDelegateForViewAction

    protected abstract fun replaceChildSchedule(
        oldSchedule: ScheduleDataWrapperChild,
        newSchedule: ScheduleDataWrapperChild,
    ): Present

    protected abstract fun processParentInstanceRemoved(viewAction: EditViewAction.ParentInstanceRemoved): ParentInstanceState

    protected abstract fun processParentInstancePickerDelete(parentInstanceKey: InstanceKey): ParentInstanceState

    abstract fun toSerializableState(): SerializableState

    interface SerializableState : Parcelable {

        fun toState(): ParentInstanceState
    }

    fun processViewAction(
        dialogStateDelegate: ParentState.DialogStateDelegate,
        viewAction: EditViewAction.ParentInstance,
    ) = when (viewAction) {
        EditViewAction.ParentInstancePickerDelete -> {
            // The picker-delete action carries no key of its own, so the key comes from the dialog
            // delegate and must be non-null here, or this line throws.
            val parentInstanceKey = dialogStateDelegate.parentInstanceKey!!

            processParentInstancePickerDelete(parentInstanceKey)
        }
        is EditViewAction.ParentInstanceRemoved -> processParentInstanceRemoved(viewAction)
    }

    /**
     * With a key, the child whose parent instance key matches is replaced in place; with null, the
     * new wrapper is appended through the companion invoke, so picking an entry already in the
     * list leaves it unchanged. On Absent with a non-null key, single throws because the list is
     * empty.
     */
    fun processParentInstancePickerSelect(
        key: InstanceKey?,
        viewAction: EditViewAction.ParentInstancePickerSelect,
    ): Present {
        val entryData = viewAction.viewAction.entryData

        // Only instance entries are expected from this picker; any other entry data type makes the
        // cast throw ClassCastException.
        val instanceEntryData = entryData as ParentInstanceViewModel.InstanceEntryData

        val newWrapper = ScheduleDataWrapperChild(
            ScheduleDataChild(instanceEntryData.instanceKey),
            instanceEntryData.name,
            instanceEntryData.instanceDateTimePair,
        )

        return if (key != null)
            replaceChildSchedule(
                childSchedules.single { it.scheduleData.parentInstanceKey == key },
                newWrapper,
            )
        else
            Present(childSchedules + newWrapper)
    }

    /**
     * Has no children, so the replace and remove overrides throw IllegalStateException instead of
     * returning a state.
     */
    object Absent : ParentInstanceState() {

        override val childSchedules = listOf<ScheduleDataWrapperChild>()

        override val parentInstanceStateDelegateForViewAction =
            object : DialogState.ParentInstanceStateDelegateForViewAction { override val childSchedules = listOf<ScheduleDataChild>() }

        override fun replaceChildSchedule(
            oldSchedule: ScheduleDataWrapperChild,
            newSchedule: ScheduleDataWrapperChild,
        ): Nothing = throw IllegalStateException()

        override fun processParentInstanceRemoved(viewAction: EditViewAction.ParentInstanceRemoved) =
            throw IllegalStateException()

        override fun processParentInstancePickerDelete(parentInstanceKey: InstanceKey): Nothing =
            throw IllegalStateException()

        override fun toSerializableState() = SerializableState

        @Parcelize
        object SerializableState : ParentInstanceState.SerializableState {

            override fun toState() = Absent
        }
    }

    /**
     * The constructor is private, so code outside Present builds it through the companion invoke.
     * The init check rejects an empty list, so a result with no children must become Absent
     * instead.
     */
    data class Present private constructor(override val childSchedules: List<ScheduleDataWrapperChild>) : ParentInstanceState() {

        init {
            check(childSchedules.isNotEmpty())
        }

        override val parentInstanceStateDelegateForViewAction =
            object : DialogState.ParentInstanceStateDelegateForViewAction { override val childSchedules = this@Present.childSchedules.map(ScheduleDataWrapperChild::scheduleData) }

        /**
         * Rebuilds through invoke, so every mutated list is de-duplicated again.
         */
        private fun mutate(action: List<ScheduleDataWrapperChild>.() -> List<ScheduleDataWrapperChild>) =
            invoke(childSchedules.action())

        override fun replaceChildSchedule(
            oldSchedule: ScheduleDataWrapperChild,
            newSchedule: ScheduleDataWrapperChild,
        ) = mutate {
            // If oldSchedule is not in the list, indexOf returns -1 and set throws. Replacing A
            // with B in [A, B] gives [B, B], which distinct reduces to [B].
            val indexOfParentSchedule = indexOf(oldSchedule)

            toMutableList().apply { set(indexOfParentSchedule, newSchedule) }
        }

        private fun removeChildSchedule(child: ScheduleDataWrapperChild): ParentInstanceState {
            // The list minus its only child, e.g. [A] - A, is empty, and that becomes Absent
            // rather than failing the init check.
            val list = childSchedules - child
            return if (list.isEmpty()) Absent else invoke(list)
        }

        override fun processParentInstanceRemoved(viewAction: EditViewAction.ParentInstanceRemoved) =
            removeChildSchedule(viewAction.schedule)

        /**
         * single throws if no child, or more than one child, has this parent key.
         */
        override fun processParentInstancePickerDelete(parentInstanceKey: InstanceKey) = removeChildSchedule(
            childSchedules.single { it.scheduleData.parentInstanceKey == parentInstanceKey }
        )

        override fun toSerializableState() = SerializableState(childSchedules)

        @Parcelize
        class SerializableState(private val childSchedules: List<ScheduleDataWrapperChild>) : ParentInstanceState.SerializableState {

            // Restoring runs the init check again, so an empty saved list would throw.
            override fun toState() = childSchedules.let(ParentInstanceState::Present)
        }

        companion object {

            /**
             * distinct keeps the first of each set of equal entries in their order, e.g. [A, B, A]
             * becomes [A, B].
             */
            operator fun invoke(childSchedules: List<ScheduleDataWrapperChild>) = Present(childSchedules.distinct())
        }
    }
}
