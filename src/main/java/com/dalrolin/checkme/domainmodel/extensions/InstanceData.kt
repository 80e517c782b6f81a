/*
 * Holds one instance's display fields and turns them into the parent picker's view-model entry,
 * deriving a sort key from weight, timestamp and the instance's ordinal.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.InstanceKey

class InstanceData(
        val instance: Instance,
        val name: String,
        val childEntryDatas: Collection<ParentPickerFragment.EntryData>,
        val entryKey: InstanceKey,
        val details: String?,
        val note: String?,
        val project: String?,
        val instanceTimeStamp: TimeStamp,
        val instanceKey: InstanceKey,
        val matchesSearch: Boolean,
        val instanceDateTimePair: DateTimePair,
        val weight: Double,
) {

    /**
     * Copies every field across unchanged except instance, which supplies only its ordinal to the
     * sort key.
     */
    fun toInstanceEntryData(): ParentInstanceViewModel.InstanceEntryData {
        // Built in the argument order weight, timestamp, ordinal; how keys compare is up to
        // SortKey.
        val key = ParentInstanceViewModel.SortKey(weight, instanceTimeStamp, instance.ordinal)
        // Arguments are positional, so their order must match the InstanceEntryData constructor.
        return ParentInstanceViewModel.InstanceEntryData(
                name,
                childEntryDatas,
                entryKey,
                details,
                note,
                project,
                key,
                instanceTimeStamp,
                instanceKey,
                matchesSearch,
                instanceDateTimePair,
                weight,
        )
    }
}
