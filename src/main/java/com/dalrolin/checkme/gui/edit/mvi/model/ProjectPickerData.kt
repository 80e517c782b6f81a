/*
 * Wraps the project picker's item list as domain data.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import com.dalrolin.checkme.viewmodels.DomainData

data class ProjectPickerData(val projectPickerItems: List<ProjectPickerItemData>) : DomainData()
