/*
 * Interface for JSON types that hold a mutable map keyed by root task id.
 */
package com.dalrolin.common.firebase.json

interface RootTaskParentJson {

    val rootTaskIds: MutableMap<String, Boolean>
}
