package com.dalrolin.common.firebase.models.interval

import com.dalrolin.common.firebase.models.taskhierarchy.TaskHierarchy
import com.dalrolin.common.time.ExactTimeStamp

/**
 * The span in which a task hierarchy links its two tasks.
 */
class HierarchyInterval(val taskHierarchy: TaskHierarchy) {

    /**
     * Answered by the task hierarchy itself for the given time stamp.
     */
    fun notDeletedOffset(exactTimeStamp: ExactTimeStamp) = taskHierarchy.notDeletedOffset(exactTimeStamp)
}
