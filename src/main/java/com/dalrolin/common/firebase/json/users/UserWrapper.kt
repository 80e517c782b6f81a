/*
 * A user's stored record: their data, custom times by id, and a project map. deepCopy returns a
 * copy sharing no map with this one.
 */
package com.dalrolin.common.firebase.json.users

import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.Parsable
import kotlinx.serialization.Serializable

@Serializable
data class UserWrapper @JvmOverloads constructor(
    var userData: UserJson = UserJson(),
    val customTimes: MutableMap<String, UserCustomTimeJson> = mutableMapOf(),
    val projects: Map<String, Boolean> = mapOf(),
) : Parsable, DeepCopy<UserWrapper> {

    override fun deepCopy() = deepCopy(serializer(), this)
}
