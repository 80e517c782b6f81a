/*
 * The time and ordinal fields every stored project has, private or shared.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.RootTaskParentJson

interface ProjectJson : RootTaskParentJson {

    val startTime: Long

    val startTimeOffset: Double?

    val ordinal: String?
}
