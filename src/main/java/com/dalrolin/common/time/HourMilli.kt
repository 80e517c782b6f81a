/*
 * A time of day to the millisecond, ordered hour first, then minute, second and millisecond.
 */
package com.dalrolin.common.time

import java.io.Serializable

data class HourMilli(val hour: Int, val minute: Int, val second: Int, val milli: Int) : Comparable<HourMilli>, Serializable {

    override fun compareTo(other: HourMilli) =
        compareValuesBy(this, other, { it.hour }, { it.minute }, { it.second }, { it.milli })
}
