/*
 * Presents a custom time record as a Time.Custom; key, name and hour-minutes are read from the
 * record on each access, so edits show at once.
 */
package com.dalrolin.common.firebase.models.customtime

import com.dalrolin.common.firebase.records.customtime.MyCustomTimeRecord
import com.dalrolin.common.time.Time

/**
 * A custom time of the signed-in user.
 */
class MyCustomTime(private val customTimeRecord: MyCustomTimeRecord) : Time.Custom() {

    override val key get() = customTimeRecord.customTimeKey

    override val name get() = customTimeRecord.name

    override val hourMinutes get() = customTimeRecord.hourMinutes
}
