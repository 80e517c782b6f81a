package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.SharedProject

/**
 * The rows of an instance list: each instance in a row of its own, or gathered under its shared
 * project's row.
 */
object GroupTypeFactory {

    /**
     * groupByProject tells whether the instance may be gathered under its shared project's row.
     */
    class InstanceDescriptor(val instanceData: GroupListDataWrapper.InstanceData, val groupByProject: Boolean, val instance: Instance)

    enum class GroupingMode { None, Projects }

    sealed class Bridge

    // projectInfoMode: whether the row shows the instance's project
    class SingleBridge(val instanceDescriptor: InstanceDescriptor, val projectInfoMode: ProjectInfoMode) : Bridge() {

        enum class CompareBy(val comparator: Comparator<InstanceDescriptor>) {

            /**
             * The lowest ordinal comes first.
             */
            ORDINAL(compareBy { it.instance.ordinal }),
        }
    }

    /**
     * A shared project's row and the instance rows under it.
     */
    class ProjectBridge(val project: SharedProject, val singleBridges: List<SingleBridge>) : Bridge()

    /**
     * allowReordering tells whether the rows may be dragged into a new order.
     */
    class MixedInstanceDataCollection(val bridges: List<Bridge>, val allowReordering: Boolean)
}
