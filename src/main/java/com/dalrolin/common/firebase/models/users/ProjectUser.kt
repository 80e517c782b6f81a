package com.dalrolin.common.firebase.models.users

import com.dalrolin.common.utils.UserKey

/**
 * A user as a project shows it.
 */
interface ProjectUser {

    val id: UserKey
    val name: String
    /**
     * Null when the user has no photo.
     */
    val photoUrl: String?
}
