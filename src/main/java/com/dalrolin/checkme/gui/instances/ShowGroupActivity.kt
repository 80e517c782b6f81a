package com.dalrolin.checkme.gui.instances

import com.dalrolin.checkme.domainmodel.GroupTypeFactory
import com.dalrolin.checkme.gui.base.AbstractActivity
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey

class ShowGroupActivity : AbstractActivity() {

    /**
     * The group shown: the instances at a time, those of a shared project at a time, or those of a
     * shared project under a parent instance.
     */
    sealed class Parameters {

        /**
         * Null only for Time; the other two always name a shared project.
         */
        abstract val projectKey: ProjectKey.Shared?

        abstract val groupingMode: GroupTypeFactory.GroupingMode

        /**
         * showUngrouped: instances not grouped by their project are shown too.
         */
        sealed class TimeBased : Parameters() {

            abstract val timeStamp: TimeStamp

            abstract val showUngrouped: Boolean
        }

        /**
         * No project key: the group is picked by time alone.
         */
        data class Time(
            override val timeStamp: TimeStamp,
            override val showUngrouped: Boolean,
            override val groupingMode: GroupTypeFactory.GroupingMode,
        ) : TimeBased() {

            override val projectKey: ProjectKey.Shared? get() = null
        }

        data class Project(
            override val timeStamp: TimeStamp,
            override val projectKey: ProjectKey.Shared,
            override val showUngrouped: Boolean,
            override val groupingMode: GroupTypeFactory.GroupingMode,
        ) : TimeBased()

        /**
         * Not time based: a parent instance and a project pick the group, so there is no time
         * stamp or showUngrouped.
         */
        data class InstanceProject(
            val parentInstanceKey: InstanceKey,
            override val projectKey: ProjectKey.Shared,
            override val groupingMode: GroupTypeFactory.GroupingMode,
        ) : Parameters()
    }
}
