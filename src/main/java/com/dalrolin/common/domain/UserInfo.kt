/*
 * Holds a user's email, name and uid, rejecting an empty email or name at construction; key is
 * derived from the email on first use.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.firebase.UserData
import com.dalrolin.common.utils.UserKey

data class UserInfo(val email: String, val name: String, val uid: String) {

    init {
        check(email.isNotEmpty())
        check(name.isNotEmpty())
    }

    val key: UserKey by lazy { UserData.getKey(email) }
}
