/*
 * Names the target of a drop. It is either the top level, whose allowDrop flag may refuse drops, a
 * shared project at a time stamp, or a shared project under a parent instance.
 */
package com.dalrolin.checkme.gui.instances.drag

import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey

/**
 * Where an instance dropped in a list goes.
 */
sealed class DropParent {

    data class TopLevel(val allowDrop: Boolean) : DropParent()

    data class Project(val timeStamp: TimeStamp, val projectKey: ProjectKey.Shared) : DropParent()

    data class InstanceProject(val parentInstanceKey: InstanceKey, val projectKey: ProjectKey.Shared) : DropParent()
}
