/*
 * Chooses a child task's project: Inherit carries a null key, and Override always carries a
 * non-null one.
 */
package com.dalrolin.common.domain

import com.dalrolin.common.utils.ProjectKey

sealed interface ChildTaskProject {

    val projectKey: ProjectKey<*>?

    object Inherit : ChildTaskProject {

        override val projectKey: ProjectKey<*>? = null
    }

    class Override(override val projectKey: ProjectKey<*>) : ChildTaskProject
}
