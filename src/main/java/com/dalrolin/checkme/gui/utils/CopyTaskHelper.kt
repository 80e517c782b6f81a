/*
 * Builds the intent for copying tasks: several keys open the task list in copy mode, and a single
 * key opens the editor on a copy.
 */
package com.dalrolin.checkme.gui.utils

import android.content.Intent

import com.dalrolin.checkme.gui.edit.EditActivity
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.tasks.ShowTasksActivity
import com.dalrolin.common.utils.TaskKey

fun getCopyTasksIntent(taskKeys: List<TaskKey>): Intent {
    // An empty list throws IllegalStateException here.
    check(taskKeys.isNotEmpty())

    return if (taskKeys.size > 1) {
        ShowTasksActivity.newIntent(ShowTasksActivity.Parameters.Copy(taskKeys))
    } else {
        EditActivity.getParametersIntent(EditParameters.Copy(taskKeys.single()))
    }
}
