package com.dalrolin.common.firebase.models.ordinal

/**
 * Where an ordinal entry's instance falls: on a date, or on any date of a weekday. Stored as the
 * date's JSON or the weekday's name.
 */
sealed class DateOrDayOfWeek {

    companion object {

        /**
         * A weekday name is tried first; any other string must parse as a date.
         */
        fun fromJson(json: String) = com.dalrolin.common.time.DayOfWeek.values()
                .firstOrNull { it.name == json }
                ?.let<com.dalrolin.common.time.DayOfWeek, DateOrDayOfWeek> { DayOfWeek(it) }
                ?: Date(com.dalrolin.common.time.Date.fromJson(json))
    }

    /**
     * Null for a weekday entry, which matches no single date.
     */
    abstract val date: com.dalrolin.common.time.Date?

    abstract val dayOfWeek: com.dalrolin.common.time.DayOfWeek

    abstract fun toJson(): String

    data class Date(override val date: com.dalrolin.common.time.Date) : DateOrDayOfWeek() {

        override val dayOfWeek get() = date.dayOfWeek

        override fun toJson() = date.toJson()
    }

    data class DayOfWeek(override val dayOfWeek: com.dalrolin.common.time.DayOfWeek) : DateOrDayOfWeek() {

        override val date: com.dalrolin.common.time.Date? = null

        override fun toJson() = dayOfWeek.name
    }
}
