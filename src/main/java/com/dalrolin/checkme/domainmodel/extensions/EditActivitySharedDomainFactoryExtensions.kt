/*
 * Turns project users into edit-screen user data, keyed by user id.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.firebase.models.users.ProjectUser
import com.dalrolin.common.utils.UserKey

fun Collection<ProjectUser>.toUserDatas(): Map<UserKey, EditViewModel.UserData> {
    // associate keeps the last user for any repeated id, so duplicates leave one entry.
    return associate { projectUser ->
        projectUser.id to EditViewModel.UserData(projectUser.id, projectUser.name, projectUser.photoUrl)
    }
}
