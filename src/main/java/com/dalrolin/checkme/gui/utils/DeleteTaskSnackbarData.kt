/*
 * Shows a snackbar reporting one removed task. When the snackbar's Maybe emits, it clears the end
 * timestamps saved in the undo data and notifies all domain listeners.
 */
package com.dalrolin.checkme.gui.utils

import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.extensions.clearTaskEndTimeStamps
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.gui.base.SnackbarListener
import com.dalrolin.common.domain.TaskUndoData

import io.reactivex.rxjava3.core.Completable

class DeleteTaskSnackbarData(private val taskUndoData: TaskUndoData) : SnackbarData {

    override fun show(snackbarListener: SnackbarListener): Completable {
        // If the Maybe completes without emitting, flatMapCompletable completes without touching
        // the domain.
        return snackbarListener.showSnackbarRemovedMaybe(1)
                .flatMapCompletable {
                    AndroidDomainUpdater.clearTaskEndTimeStamps(
                            DomainListenerManager.NotificationType.All,
                            taskUndoData
                    )
                }
    }
}
