/*
 * Serializable holder that nests one SharedOwnedProjectJson, an empty instance by default, and can
 * make a deep copy of itself.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.Parsable
import kotlinx.serialization.Serializable

@Serializable
data class JsonWrapper(var projectJson: SharedOwnedProjectJson = SharedOwnedProjectJson()) : Parsable,
    DeepCopy<JsonWrapper> {

    companion object {

        /**
         * Same text as the property name, so it names the nested field.
         */
        const val PROJECT_JSON = "projectJson"
    }

    override fun deepCopy() = deepCopy(serializer(), this)
}
