/*
 * Packs the schedule dialog's data and an optional previous schedule into one Parcelable.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code, and oldSchedule stays null unless given.
 */
@Parcelize
data class ScheduleDialogParameters(
    val scheduleDialogData: ScheduleDialogData,
    val oldSchedule: ScheduleDataWrapper? = null,
) : Parcelable
