/*
 * Exposes the signed-in user's record as a ProjectUser. It also keeps a map of MyCustomTime
 * wrappers, and newCustomTime writes a record and adds its wrapper to that map.
 */
package com.dalrolin.common.firebase.models.users

import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.firebase.json.users.UserCustomTimeJson
import com.dalrolin.common.firebase.models.customtime.MyCustomTime
import com.dalrolin.common.firebase.records.users.MyUserRecord
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.HourMinute

/**
 * The signed-in user, read from and written through its record.
 */
class MyUser(private val myUserRecord: MyUserRecord) : ProjectUser {

    val email get() = myUserRecord.userJson.email

    /**
     * Derived from the email through UserData.getKey, not stored on its own.
     */
    override val id get() = UserData.getKey(email)

    override val name get() = myUserRecord.userJson.name

    override val photoUrl get() = myUserRecord.photoUrl

    val customTimes = myUserRecord.customTimeRecords.mapValues { MyCustomTime(it.value) }.toMutableMap()

    /**
     * Each day is stored under its name, with its hour-minute as JSON.
     */
    fun newCustomTime(name: String, hourMinutes: Map<DayOfWeek, HourMinute>) =
        MyCustomTime(myUserRecord.newCustomTimeRecord(UserCustomTimeJson(name, hourMinutes.entries.associate { it.key.name to it.value.toJson() })))
            .also { customTimes[it.key] = it }
}
