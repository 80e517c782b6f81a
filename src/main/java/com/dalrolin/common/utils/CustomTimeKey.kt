/*
 * Identifies a custom time by its owner and id.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

/**
 * A user's custom time; its JSON form is "userKey,customTimeId".
 */
@MyParcelize
data class CustomTimeKey(val userKey: UserKey, val customTimeId: CustomTimeId) : Parcelable, Serializable {

    companion object {

        /**
         * limit = 2 keeps any later commas inside the id; text with no comma throws in the
         * destructuring.
         */
        fun fromJson(json: String) = json.split(',', limit = 2).let { (userKey, customTimeId) ->
            CustomTimeKey(UserKey(userKey), CustomTimeId(customTimeId))
        }
    }

    fun toJson() = "${userKey.key},$customTimeId"
}
