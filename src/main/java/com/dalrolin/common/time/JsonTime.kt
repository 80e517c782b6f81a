package com.dalrolin.common.time

import com.dalrolin.common.utils.CustomTimeKey

/**
 * A schedule or instance time as stored: a plain time is written "HH:mm", a custom time as its
 * key.
 */
sealed class JsonTime {

    companion object {

        /**
         * Anything that is not "HH:mm" is read as a custom time key, and that throws when there is
         * no comma.
         */
        fun fromJson(json: String) = HourMinute.fromJson(json)?.let { Normal(it) } ?: Custom(CustomTimeKey.fromJson(json))
    }

    abstract fun toTimePair(): TimePair

    abstract fun toJson(): String

    data class Custom(val customTimeKey: CustomTimeKey) : JsonTime() {

        override fun toTimePair() = TimePair(customTimeKey)

        override fun toJson() = customTimeKey.toJson()
    }

    data class Normal(val hourMinute: HourMinute) : JsonTime() {

        override fun toTimePair() = TimePair(hourMinute)

        override fun toJson() = hourMinute.toJson()
    }
}
