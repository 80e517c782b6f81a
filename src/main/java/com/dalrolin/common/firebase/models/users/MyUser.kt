package com.dalrolin.common.firebase.models.users

import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.firebase.records.users.MyUserRecord

/**
 * The signed-in user, read from and written through its record.
 */
class MyUser(private val myUserRecord: MyUserRecord) : ProjectUser {

    val email get() = myUserRecord.userJson.email

    override val id get() = UserData.getKey(email)

    override val name get() = myUserRecord.userJson.name

    override val photoUrl get() = myUserRecord.photoUrl
}
