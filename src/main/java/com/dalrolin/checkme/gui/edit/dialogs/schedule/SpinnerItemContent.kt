/*
 * Shows the given string as text inside a row scope.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

class SpinnerItemContent(private val item: String) {

    @Composable
    fun RowScope.Content() {
        Text(text = item)
    }
}
