/*
 * Tracks whether an edit is saved as a note and how its switch is shown. The state starts as
 * Uninitialized, which processMainData turns into Hidden, Disabled or Enabled from the loaded
 * data; initialized states ignore any later main data. toVisible moves an initialized state to
 * Disabled or Enabled, and only Enabled toggles when the switch is clicked. The states are
 * Parcelable, so they can be written to a Parcel.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcelable
import com.dalrolin.checkme.gui.edit.mvi.DialogState.NoteStateDelegateForViewAction
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class NoteState : Parcelable {

    /**
     * The base getter throws; only Visible overrides it to return checked, so Uninitialized and
     * Hidden throw when note is read.
     */
    open val note: Boolean get() = throw IllegalStateException()

    /**
     * Rebuilt from the current object by a getter, so it is not written to the parcel.
     */
    @IgnoredOnParcel
    abstract val noteStateDelegateForViewAction: NoteStateDelegateForViewAction

    abstract fun processMainData(mainData: EditViewModel.MainData): Initialized

    sealed class Visible : Initialized() {

        override val note get() = checked

        abstract fun processNoteSwitchClicked(): Enabled
    }

    sealed class Initialized : NoteState() {

        override val noteStateDelegateForViewAction get() = NoteStateDelegateForViewAction { checked }

        /**
         * Becomes Disabled when there are neither non-child schedules nor parent-instance child
         * schedules. Otherwise it becomes Enabled with the current checked value, or stays the
         * same object when it is already Enabled.
         */
        fun toVisible(scheduleState: ScheduleState, parentInstanceState: ParentInstanceState) =
            if (scheduleState.notChildSchedules.isEmpty() && parentInstanceState.childSchedules.isEmpty())
                Disabled
            else
                toEnabled()

        /**
         * Disabled yields Enabled(true) and Hidden yields Enabled(false), since each carries a
         * fixed checked value.
         */
        open fun toEnabled() = Enabled(checked)

        abstract val checked: Boolean

        abstract val viewState: SwitchViewState

        /**
         * Once the state is initialized, new main data leaves it unchanged.
         */
        override fun processMainData(mainData: EditViewModel.MainData) = this
    }

    @Parcelize
    object Uninitialized : NoteState() {

        override fun processMainData(mainData: EditViewModel.MainData): Initialized {
            // A parent task hides the switch; with no schedules of either kind, the note is forced
            // on; otherwise the switch follows saveAsNote.
            val newState = when {
                mainData.currentParentState.task != null -> Hidden

                mainData.defaultParentScheduleState.notChildSchedules.isEmpty() && mainData.defaultChildSchedules.isEmpty() -> Disabled

                else -> Enabled(mainData.saveAsNote)
            }

            // saveAsNote must match the chosen state (true for Disabled, false for Hidden), or
            // this throws IllegalStateException.
            check(newState.checked == mainData.saveAsNote) { "newState: $newState, mainData.saveAsNote: ${mainData.saveAsNote}" }

            return newState
        }

        /**
         * Reading this delegate's value before initialization throws.
         */
        override val noteStateDelegateForViewAction get() = NoteStateDelegateForViewAction { throw IllegalStateException() }
    }

    @Parcelize
    object Disabled : Visible() {

        override val checked get() = true

        override val viewState: SwitchViewState.Visible
            get() = SwitchViewState.Visible(
                checked,
                false
            )

        /**
         * A disabled switch is not expected to be clicked; a click throws.
         */
        override fun processNoteSwitchClicked(): Nothing {
            throw IllegalStateException()
        }
    }

    @Parcelize
    data class Enabled(override val checked: Boolean = false) : Visible() {

        override val viewState get() = SwitchViewState.Visible(checked, true)

        /**
         * Flips checked; for example, Enabled(false) becomes Enabled(true).
         */
        override fun processNoteSwitchClicked() = copy(checked = !checked)

        override fun toEnabled() = this
    }

    @Parcelize
    object Hidden : Initialized() {

        override val checked get() = false

        override val viewState get() = SwitchViewState.Hidden
    }
}
