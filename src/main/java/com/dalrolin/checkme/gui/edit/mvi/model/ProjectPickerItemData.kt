/*
 * Holds one project picker entry and converts it to two forms: a CompatProject carrying name, key
 * and users, or a view state carrying name, key and weight.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.CompatProject
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.UserKey

data class ProjectPickerItemData(
    private val name: String,
    val entryKey: ProjectKey<*>,
    private val projectUsers: Map<UserKey, EditViewModel.UserData>,
    private val weight: Double,
) {

    /**
     * Weight is dropped here and users are dropped in toViewState.
     */
    fun toProject(): CompatProject {
        return CompatProject(name, entryKey, projectUsers)
    }

    fun toViewState(): ProjectPickerItemViewState {
        return ProjectPickerItemViewState(name, entryKey, weight)
    }
}
