/*
 * Holds the immutable state of the schedule-dialog delegate as one data class per schedule type.
 * All five variants share a fixed type and a saveEnabled flag through the sealed interface, so a
 * when over them needs no else branch. Each input field is a TextWithError, and the four repeating
 * variants also carry RepeatingFields.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi

import com.dalrolin.checkme.gui.edit.dialogs.schedule.ScheduleDialogData
import com.dalrolin.common.time.DayOfWeek

sealed interface DelegateViewState {

    val type: ScheduleDialogData.Type

    val saveEnabled: Boolean

    /**
     * Both parts are nullable, so a field can be blank, carry an error, or have neither.
     */
    data class TextWithError(val text: String?, val error: Int?)

    /**
     * Single is the only variant without these bounds.
     */
    data class RepeatingFields(val from: TextWithError, val until: TextWithError)

    data class Single(
            override val saveEnabled: Boolean,
            val time: TextWithError,
            val date: TextWithError,
    ) : DelegateViewState {

        /**
         * Declared outside the constructor, so it is left out of equals, hashCode, toString and
         * copy.
         */
        override val type = ScheduleDialogData.Type.SINGLE
    }

    data class Daily(
            override val saveEnabled: Boolean,
            val repeatingFields: RepeatingFields,
            val time: TextWithError,
    ) : DelegateViewState {

        override val type = ScheduleDialogData.Type.DAILY
    }

    data class Weekly(
            override val saveEnabled: Boolean,
            val repeatingFields: RepeatingFields,
            val time: TextWithError,
            val selectedDays: Set<DayOfWeek>,
            val interval: Int,
    ) : DelegateViewState {

        override val type = ScheduleDialogData.Type.WEEKLY
    }

    data class Monthly(
            override val saveEnabled: Boolean,
            val repeatingFields: RepeatingFields,

            val time: TextWithError,
            val monthStart: Boolean,
            val monthlyDay: Boolean,
            val monthWeekNumber: Int,
            val monthWeekDay: Int,
            val monthDayNumber: Int,
    ) : DelegateViewState {

        override val type = ScheduleDialogData.Type.MONTHLY
    }

    data class Yearly(
            override val saveEnabled: Boolean,
            val repeatingFields: RepeatingFields,
            val time: TextWithError,
            val date: TextWithError,
    ) : DelegateViewState {

        override val type = ScheduleDialogData.Type.YEARLY
    }
}
