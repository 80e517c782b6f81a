/*
 * Models the closed set of one-off actions the edit screen is told to perform, from dialogs and
 * navigation to camera, gallery and permission requests. Being sealed, a when over it can cover
 * every case without an else branch.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.common.utils.UserKey

sealed interface EditViewEvent {

    class ShowAssignToDialog(
        val projectUsers: Collection<EditViewModel.UserData>,
        val checked: Collection<UserKey>,
    ) : EditViewEvent

    class NewParentTask(val editParameters: EditParameters) : EditViewEvent

    class Close(val resultAndNextStep: EditDelegate.ResultAndNextStep) : EditViewEvent

    object Finish : EditViewEvent

    object RequestPermissions : EditViewEvent

    /**
     * As a data class, two events with equal uri compare equal.
     */
    data class OpenCamera(val uri: Uri) : EditViewEvent

    object OpenGallery : EditViewEvent

    data class Schedule(val viewEvent: ScheduleViewEvent) : EditViewEvent
}
