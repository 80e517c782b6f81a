/*
 * Identifies an instance by its task and its scheduled date and time.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

@MyParcelize
data class InstanceKey(val taskKey: TaskKey, val instanceScheduleKey: InstanceScheduleKey) : Parcelable, Serializable
