/*
 * Wraps a project as a flat, always-selectable picker entry with no children, ordered by weight
 * first and project key second.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.common.utils.ProjectKey

data class ProjectPickerItemViewState(
    override val name: String,
    override val sortKey: ProjectSortKey
) : ParentPickerFragment.EntryData {

    /**
     * Builds the sort key from the key and weight, and entryKey below is read back from that sort
     * key, so the two cannot disagree.
     */
    constructor(
        name: String,
        entryKey: ProjectKey<*>,
        weight: Double
    ) : this(name, ProjectSortKey(entryKey, weight))

    override val details = null
    override val note = null
    override val childEntryDatas = emptyList<ParentPickerFragment.EntryData>()
    override val entryKey = sortKey.projectKey
    override val selectable = true

    data class ProjectSortKey(
        val projectKey: ProjectKey<*>,
        private val weight: Double
    ) : ParentPickerFragment.SortKey {

        override fun compareTo(other: ParentPickerFragment.SortKey): Int {
            // Comparing against any other sort key type throws IllegalStateException; weights 1.0
            // and 2.0 give a negative result, while equal weights fall back to project key order.
            check(other is ProjectSortKey)

            return weight.compareTo(other.weight)
                .takeIf { it != 0 }
                ?: projectKey.compareTo(other.projectKey)
        }
    }
}
