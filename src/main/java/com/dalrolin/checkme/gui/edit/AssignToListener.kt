package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.utils.UserKey

/**
 * Adapts the activity's assign-to handler to a plain function type; the set may be empty.
 */
class AssignToListener(private val activity: EditActivity) : (Set<UserKey>) -> Unit {

    override fun invoke(selectedIds: Set<UserKey>) {
        activity.assignTo(selectedIds)
    }
}
