/*
 * Holds a project with a flag that, once set, stays set.
 */
package com.dalrolin.common.relevance

import com.dalrolin.common.firebase.models.project.OwnedProject

class RemoteProjectRelevance(val project: OwnedProject) {

    var relevant = false
        private set

    fun setRelevant() {
        relevant = true
    }
}
