/*
 * Domain payload holding the list of task picker entries.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.viewmodels.DomainData

data class TaskPickerData(val taskPickerItems: List<TaskPickerItem>) : DomainData()
