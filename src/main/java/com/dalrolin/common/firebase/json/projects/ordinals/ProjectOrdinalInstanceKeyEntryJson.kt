package com.dalrolin.common.firebase.json.projects.ordinals

import kotlinx.serialization.Serializable

class ProjectOrdinalInstanceKeyEntryJson {

    class TaskInfoJson {

        @Serializable
        data class DateTimePairJson @JvmOverloads constructor(val date: String = "", val time: String = "")
    }
}
