/*
 * Declares the mutable assignedTo map that ScheduleJson inherits for every schedule.
 */
package com.dalrolin.common.firebase.json.schedule

interface AssignedToJson {

    var assignedTo: Map<String, Boolean>
}
