/*
 * Holds one of two time forms and turns it into the matching JsonTime.
 */
package com.dalrolin.common.time

import android.os.Parcelable
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.MyParcelize
import java.io.Serializable

/**
 * Either a custom time's key or a plain hour and minute.
 */
@MyParcelize
data class TimePair(val customTimeKey: CustomTimeKey?, val hourMinute: HourMinute?) : Parcelable, Serializable {

    constructor(customTimeKey: CustomTimeKey) : this(customTimeKey, null)

    constructor(hourMinute: HourMinute) : this(null, hourMinute)

    /**
     * A custom key wins when both are set; with neither set, the !! throws.
     */
    fun toJsonTime() = customTimeKey?.let { JsonTime.Custom(it) } ?: JsonTime.Normal(hourMinute!!)
}
