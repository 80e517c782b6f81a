/*
 * Renders the assigned user's name as a text label, taking only the name from the user data.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

internal class AssignToContentName(
        private val data: EditViewModel.UserData,
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(
                text = data.name,
        )
    }
}
