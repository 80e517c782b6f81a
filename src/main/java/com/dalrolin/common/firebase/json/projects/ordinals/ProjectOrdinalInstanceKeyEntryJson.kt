package com.dalrolin.common.firebase.json.projects.ordinals

import kotlinx.serialization.Serializable

/**
 * One instance of an ordinal entry: its task and schedule date-time, and where it was shown.
 */
@Serializable
data class ProjectOrdinalInstanceKeyEntryJson @JvmOverloads constructor(
    val taskInfoJson: TaskInfoJson = TaskInfoJson(),
    val instanceDateOrDayOfWeek: String = "",
    val instanceTime: String = "",
) {

    /**
     * The schedule date-time stays as scheduled; the outer fields hold where the instance was
     * shown.
     */
    @Serializable
    data class TaskInfoJson @JvmOverloads constructor(
        val taskKey: String = "",
        val scheduleDateTimePair: DateTimePairJson = DateTimePairJson(),
    ) {

        @Serializable
        data class DateTimePairJson @JvmOverloads constructor(val date: String = "", val time: String = "")
    }
}
