/*
 * Pairs a calendar date with a time and converts the pair to and from its JSON entry form. The
 * date is stored as an ISO-8601 string, and the time goes through JsonTime.
 */
package com.dalrolin.common.time

import android.os.Parcelable
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceKeyEntryJson
import com.dalrolin.common.utils.MyParcelize
import java.io.Serializable

@MyParcelize
data class DateTimePair(
    val date: Date,
    val timePair: TimePair,
) : Parcelable, Serializable {

    /**
     * Wraps a plain hour and minute in a TimePair.
     */
    constructor(date: Date, hourMinute: HourMinute) : this(date, TimePair(hourMinute))

    companion object {

        // Inverse of toJson: the date string is parsed by Date.fromJson, and the time string is
        // parsed into JsonTime and then turned into a TimePair.
        fun fromJson(json: ProjectOrdinalInstanceKeyEntryJson.TaskInfoJson.DateTimePairJson) =
            DateTimePair(
                    Date.fromJson(json.date),
                    JsonTime.fromJson(json.time).toTimePair()
            )
    }

    fun toJson() =
        ProjectOrdinalInstanceKeyEntryJson.TaskInfoJson.DateTimePairJson(date.toJson(), timePair.toJsonTime().toJson())
}
