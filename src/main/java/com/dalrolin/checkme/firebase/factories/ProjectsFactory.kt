/*
 * Looks up the loaded projects by key, with the private and shared ones together.
 */
package com.dalrolin.checkme.firebase.factories

import com.dalrolin.common.firebase.models.project.OwnedProject
import com.dalrolin.common.firebase.models.project.PrivateOwnedProject
import com.dalrolin.common.firebase.models.project.SharedOwnedProject
import com.dalrolin.common.utils.ProjectKey

/**
 * The loaded projects: the user's private project and the shared projects the user belongs to.
 */
class ProjectsFactory(val privateProject: PrivateOwnedProject, val sharedProjects: Map<ProjectKey.Shared, SharedOwnedProject>) {

    /**
     * Built anew on each read, so it reflects the current sharedProjects but allocates a new map
     * every time.
     */
    val projects: Map<ProjectKey<*>, OwnedProject> get() = mapOf(privateProject.projectKey to privateProject) + sharedProjects

    /**
     * getValue throws NoSuchElementException for a key that isn't in the map.
     */
    fun getProjectForce(projectKey: ProjectKey<*>) = projects.getValue(projectKey)

    fun getSharedProjectForce(projectKey: ProjectKey.Shared) = sharedProjects.getValue(projectKey)
}
