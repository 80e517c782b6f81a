/*
 * Wraps one schedule of a task as an interval entry.
 */
package com.dalrolin.common.firebase.models.interval

import com.dalrolin.common.firebase.models.schedule.Schedule

class ScheduleInterval(val schedule: Schedule)
