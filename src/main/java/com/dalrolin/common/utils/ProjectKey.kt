/*
 * Types a project key as private or shared and converts it to and from a string form whose prefix
 * picks the subclass.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

sealed class ProjectKey<T : ProjectType> : Comparable<ProjectKey<*>>, Parcelable, Serializable {

    companion object {

        private const val PRIVATE_PREFIX = "private:"
        private const val SHARED_PREFIX = "shared:"

        /**
         * Text with neither prefix throws; for example "shared:abc" gives Shared("abc"), and
         * toJson gives the same text back.
         */
        fun fromJson(json: String): ProjectKey<*> = when {
            json.startsWith(PRIVATE_PREFIX) -> Private(json.removePrefix(PRIVATE_PREFIX))
            json.startsWith(SHARED_PREFIX) -> Shared(json.removePrefix(SHARED_PREFIX))
            else -> throw IllegalArgumentException(json)
        }
    }

    abstract val key: String

    // Private projects sort before shared ones, then by key.
    override fun compareTo(other: ProjectKey<*>) = compareValuesBy(this, other, { it is Shared }, { it.key })

    fun toJson() = (if (this is Private) PRIVATE_PREFIX else SHARED_PREFIX) + key

    @MyParcelize
    data class Private(override val key: String) : ProjectKey<ProjectType.Private>()

    @MyParcelize
    data class Shared(override val key: String) : ProjectKey<ProjectType.Shared>()
}
