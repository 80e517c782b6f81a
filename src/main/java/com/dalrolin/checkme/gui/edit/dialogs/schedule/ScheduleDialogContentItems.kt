/*
 * Renders one dropdown menu item for each string. Clicking an item closes the menu by clearing
 * expandedDelegate, then reports the item's position as a schedule type change.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction

class ScheduleDialogContentItems(

    private val items: Array<String>,

    private val onViewAction: (EditViewAction) -> Unit,

    private val expandedDelegate: MutableState<Boolean>
) {

    @Composable
    fun ColumnScope.Content() {
        // The value sent is the item's index in items, so reordering the array changes which value
        // each entry emits.
        items.forEachIndexed { index, string ->
            DropdownMenuItem(
                onClick = {
                    expandedDelegate.value = false

                    onViewAction(
                        EditViewAction.ScheduleWrapper(
                            ScheduleViewAction.TypeChanged(
                                value = index
                            )
                        )
                    )
                }
            ) {
                Text(text = string)
            }
        }
    }
}
