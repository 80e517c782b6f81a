/*
 * Defines what the edit screen's state logic reads: the inherited schedule data, a domain updater,
 * edit parameters and three kinds of data, each offered as an observable stream and as a current
 * value. The project and task picker values are nullable, while mainData is not.
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleDataProvider
import com.dalrolin.checkme.gui.edit.mvi.model.ProjectPickerItemData
import com.dalrolin.checkme.gui.edit.mvi.model.TaskPickerItem

import io.reactivex.rxjava3.core.Observable

interface EditDataProvider : ScheduleDataProvider {

    val domainUpdater: DomainUpdater

    /**
     * Emissions signal that mainData has a new value.
     */
    val mainDataObservable: Observable<EditViewModel.MainData>

    /**
     * Read after a mainDataObservable emission to get the new value.
     */
    val mainData: EditViewModel.MainData

    val projectPickerItemsObservable: Observable<List<ProjectPickerItemData>>

    /**
     * Nullable, unlike mainData, as is taskPickerItems.
     */
    val projectPickerItems: List<ProjectPickerItemData>?

    val taskPickerItemsObservable: Observable<List<TaskPickerItem>>

    val taskPickerItems: List<TaskPickerItem>?

    val editParameters: EditParameters

    fun stop()
}
