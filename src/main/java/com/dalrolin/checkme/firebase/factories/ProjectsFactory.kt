package com.dalrolin.checkme.firebase.factories

import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.project.PrivateOwnedProject
import com.dalrolin.common.firebase.models.project.SharedProject
import com.dalrolin.common.utils.ProjectKey

/**
 * The loaded projects: the user's private project.
 */
class ProjectsFactory(val privateProject: PrivateOwnedProject) {

    val projects: Map<ProjectKey<*>, OwnedProject> get() = mapOf(privateProject.projectKey to privateProject)

    fun getProjectForce(projectKey: ProjectKey<*>) = projects.getValue(projectKey)

    fun getSharedProjectForce(projectKey: ProjectKey.Shared) = getProjectForce(projectKey) as SharedProject
}
