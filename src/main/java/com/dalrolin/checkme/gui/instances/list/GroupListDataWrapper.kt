/*
 * Carries everything one instance list needs in order to draw. This covers custom times, the task
 * keys and whether the task is editable, the note and image, the instances already grouped, where
 * drops land, and the search in force. InstanceData is the tree of one instance with its open and
 * done children. fromInstance builds it from a domain Instance and from descriptors that already
 * hold their own InstanceData.
 */
package com.dalrolin.checkme.gui.instances.list

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.GroupTypeFactory
import com.dalrolin.checkme.gui.instances.drag.DropParent
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import java.util.SortedMap

/**
 * What an instance list shows, with the task, note and image of the screen's own task where it
 * has one.
 */
class GroupListDataWrapper(
    val customTimeDatas: List<CustomTimeData>,
    val taskEditable: Boolean?,
    val taskKeys: List<TaskKey>,
    val note: String?,
    val mixedInstanceDataCollection: GroupTypeFactory.MixedInstanceDataCollection,
    val doneSingleBridges: List<GroupTypeFactory.SingleBridge>,
    val imageState: ImageState?,
    val projectKey: ProjectKey.Shared?,
    val dropParent: DropParent,
    val searchCriteria: SearchCriteria,
) {

    /**
     * Hour and minute of a custom time for each day, kept in day-of-week order by the SortedMap.
     */
    data class CustomTimeData(val name: String, val hourMinutes: SortedMap<DayOfWeek, HourMinute>)

    /**
     * done is null while the instance is open. children and doneChildren are kept in separate
     * lists.
     */
    class InstanceData(
        val instanceKey: InstanceKey,
        val name: String,
        val done: ExactTimeStamp.Local?,
        val children: List<InstanceData>,
        val doneChildren: List<InstanceData>,
        val matchesSearch: Boolean,
        val notificationShown: Boolean,
    ) {

        companion object {

            /**
             * Children arrive as descriptors that already carry InstanceData, so the tree is built
             * bottom up. notificationShown comes from domainFactory, not from the instance.
             */
            fun fromInstance(
                instance: Instance,
                domainFactory: DomainFactory,
                children: List<GroupTypeFactory.InstanceDescriptor>,
                doneChildren: List<GroupTypeFactory.InstanceDescriptor>,
                matchesSearch: Boolean,
            ) = InstanceData(
                instance.instanceKey,
                instance.name,
                instance.done,
                children.map { it.instanceData },
                doneChildren.map { it.instanceData },
                matchesSearch,
                domainFactory.isNotified(instance.instanceKey),
            )
        }
    }
}
