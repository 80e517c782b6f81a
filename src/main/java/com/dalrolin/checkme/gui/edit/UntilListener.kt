package com.dalrolin.checkme.gui.edit

import com.dalrolin.common.time.Date

/**
 * Adapts the activity's until-date handler to a plain function type, so callers need no direct
 * activity reference.
 */
class UntilListener(private val activity: EditActivity) : (Date) -> Unit {

    override fun invoke(untilDate: Date) {
        activity.untilListener(untilDate)
    }
}
