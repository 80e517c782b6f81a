/*
 * Extends ScheduleJson with optional from and until bounds plus writable oldestVisible fields.
 */
package com.dalrolin.common.firebase.json.schedule

interface RepeatingScheduleJson : ScheduleJson {

    val from: String?

    val until: String?

    var oldestVisible: String?

    var oldestVisibleJson: String?
}
