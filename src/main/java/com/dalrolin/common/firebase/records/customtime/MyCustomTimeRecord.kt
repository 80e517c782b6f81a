/*
 * A user's custom time, stored under customTimes in the user's record. Its name is read from the
 * JSON on each access, while hourMinutes is parsed once at construction.
 */
package com.dalrolin.common.firebase.records.customtime

import com.dalrolin.common.firebase.json.users.UserCustomTimeJson
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.users.MyUserRecord
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.UserKey

class MyCustomTimeRecord(
    val id: CustomTimeId,
    private val userRecord: MyUserRecord,
    override val createObject: UserCustomTimeJson,
    isNew: Boolean,
) : RemoteRecord(isNew) {

    override val key get() = "${userRecord.key}/customTimes/$id"

    val customTimeKey = CustomTimeKey(UserKey(userRecord.key), id)

    val name get() = createObject.name

    /**
     * Throws at construction if a day name is unknown or an hour-minute cannot be parsed.
     */
    val hourMinutes = createObject.hourMinutes.entries.associate { DayOfWeek.valueOf(it.key) to HourMinute.fromJson(it.value)!! }

    override fun deleteFromParent() = throw UnsupportedOperationException()
}
