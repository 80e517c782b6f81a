/*
 * Pairs a project name and key with its users' data.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.UserKey

data class CompatProject(
    val name: String,
    val projectKey: ProjectKey<*>,
    val projectUsers: Map<UserKey, EditViewModel.UserData>
) {

    init {
        // Constructing with an empty name throws IllegalStateException.
        check(name.isNotEmpty())
    }
}
