/*
 * Reads a single user's record at users/<user key> and parses it as a UserWrapper via
 * TypedDatabaseRead.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DatabaseReference
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.dalrolin.common.utils.UserKey

class UserDatabaseRead(private val userKey: UserKey) : TypedDatabaseRead<UserWrapper>() {

    override val kClass = UserWrapper::class

    override val description = "user"

    override fun DatabaseReference.getQuery() = child("users/${userKey.key}")
}
