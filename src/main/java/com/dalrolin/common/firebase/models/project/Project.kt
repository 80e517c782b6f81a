/*
 * Common contract for projects: a typed key, a name, an ordinal that can be set, and offset
 * repair.
 */
package com.dalrolin.common.firebase.models.project

import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ProjectType

interface Project<T : ProjectType> {

    val projectKey: ProjectKey<T>

    val name: String

    val ordinal: Ordinal

    fun setOrdinal(ordinal: Ordinal)

    fun fixOffsets()
}
