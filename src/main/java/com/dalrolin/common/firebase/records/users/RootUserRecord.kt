/*
 * Ties a stored user wrapper to a remote record keyed by the user's key alone, and exposes the
 * wrapper's user data.
 */
package com.dalrolin.common.firebase.records.users

import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.utils.UserKey

/**
 * A user's record at users/<key>; the user's own data is in userJson.
 */
open class RootUserRecord(
    databaseWrapper: DatabaseWrapper,
    isNew: Boolean,
    final override val createObject: UserWrapper,
    userKey: UserKey,
) : RemoteRecord(isNew) {

    final override val key = userKey.key

    val userJson = createObject.userData

    /**
     * Throws on every call, so a root user record is never removed through deleteFromParent.
     */
    override fun deleteFromParent() = throw UnsupportedOperationException()
}
