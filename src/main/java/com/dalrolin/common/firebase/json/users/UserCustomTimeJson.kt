package com.dalrolin.common.firebase.json.users

import kotlinx.serialization.Serializable

/**
 * A custom time of a user, at users/<key>/customTimes/<id>: its name and its time on each day,
 * "HH:mm" keyed by the day's name.
 */
@Serializable
data class UserCustomTimeJson @JvmOverloads constructor(
    val name: String = "",
    val hourMinutes: Map<String, String> = mapOf(),
)
