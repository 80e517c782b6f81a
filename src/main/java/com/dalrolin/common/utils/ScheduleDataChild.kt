/*
 * Parcelable value carrying only one parent InstanceKey, compared by data-class equality.
 */
package com.dalrolin.common.utils

import android.os.Parcelable

@MyParcelize
data class ScheduleDataChild(val parentInstanceKey: InstanceKey) : Parcelable
