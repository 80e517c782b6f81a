/*
 * Defines the serializable record for a task: its name, start time, note, instances, schedules,
 * image, end data, ordinals, and links to root and child task ids. It also nests the Image,
 * EndData and OrdinalEntry records. Every property has a default, so the serializer can build an
 * instance even when any key is missing from the input.
 */
package com.dalrolin.common.firebase.json.tasks

import com.dalrolin.common.firebase.json.DeepCopy
import com.dalrolin.common.firebase.json.InstanceJson
import com.dalrolin.common.firebase.json.Parsable
import com.dalrolin.common.firebase.json.RootTaskParentJson
import com.dalrolin.common.firebase.json.noscheduleorparent.NoScheduleOrParentJson
import com.dalrolin.common.firebase.json.projects.ordinals.ProjectOrdinalInstanceKeyEntryJson
import com.dalrolin.common.firebase.json.schedule.ScheduleWrapper
import com.dalrolin.common.firebase.json.taskhierarchies.TaskHierarchyJson

import kotlinx.serialization.Serializable

/**
 * Properties declared var can be reassigned after parsing. Properties declared val stay fixed, but
 * the mutable maps among them, such as rootTaskIds and childTaskIds, can still be changed in
 * place.
 */
@Serializable
data class TaskJson(
        var name: String = "",
        val startTime: Long = 0L,
        val startTimeOffset: Double = 0.0,
        var note: String? = null,
        var instances: MutableMap<String, InstanceJson> = mutableMapOf(),
        var schedules: MutableMap<String, ScheduleWrapper> = mutableMapOf(),
        var image: Image? = null,
        var endData: EndData? = null,
        var noScheduleOrParent: Map<String, NoScheduleOrParentJson> = mapOf(),
        var ordinal: Double? = null,
        var ordinalString: String? = null,
        var taskHierarchies: Map<String, TaskHierarchyJson> = mapOf(),
        override val rootTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        var ordinalEntries: MutableMap<String, OrdinalEntry> = mutableMapOf(),
        val childTaskIds: MutableMap<String, Boolean> = mutableMapOf(),
        var childTaskIdsMigrated: Boolean = false,
) : Parsable, RootTaskParentJson, DeepCopy<TaskJson> {

    /**
     * Passes this class's generated serializer, together with the instance, to the two-argument
     * deepCopy overload.
     */
    override fun deepCopy() = deepCopy(serializer(), this)

    /**
     * Only imageUuid is non-null, and it is empty when absent. The uploader and download URL stay
     * null until they are set.
     */
    @Serializable
    data class Image(
            val imageUuid: String = "",
            val uploaderUuid: String? = null,
            val downloadUrl: String? = null,
    )

    @Serializable
    data class EndData(
            val time: Long = 0L,
            val offset: Double = 0.0,
            val deleteInstances: Boolean = false,
    )

    /**
     * splitFromProject and setInsideProject default to true, so an entry read without those keys
     * has both flags set.
     */
    @Serializable
    data class OrdinalEntry(
            val scheduleDateTimePairJson: ProjectOrdinalInstanceKeyEntryJson.TaskInfoJson.DateTimePairJson? = null,
            val instanceDateOrDayOfWeek: String = "",
            val instanceTime: String = "",
            val updated: Long = 0L,
            val ordinal: String = "",
            val splitFromProject: Boolean = true,
            val setInsideProject: Boolean = true,
    )
}
