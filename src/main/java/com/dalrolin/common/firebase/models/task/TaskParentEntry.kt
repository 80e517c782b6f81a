package com.dalrolin.common.firebase.models.task

import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.utils.Endable

/**
 * What places a task: a schedule, a parent task's hierarchy, or a project without either.
 */
interface TaskParentEntry : Endable {

    /**
     * True while not ended. At exactly the end time the entry already counts as deleted.
     */
    fun notDeletedOffset(exactTimeStamp: ExactTimeStamp) = endExactTimeStamp?.let { exactTimeStamp < it } ?: true
}
