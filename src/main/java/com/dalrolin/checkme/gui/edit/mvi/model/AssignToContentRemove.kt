/*
 * Draws a cancel icon that, when clicked, sends an action to remove this assigned user, identified
 * by the key in its data.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

internal class AssignToContentRemove(
        private val onItemAction: (EditViewAction) -> Unit,
        private val data: EditViewModel.UserData,
) {

    @Composable
    operator fun invoke() {
        // The click lambda is remembered and rebuilt only when the callback or the data changes,
        // so recompositions with unchanged inputs hand the clickable modifier the same instance.
        val onClick = remember(onItemAction, data) { { onItemAction(EditViewAction.AssignToRemoved(data.key)) } }

        Icon(
                imageVector = Icons.Filled.Cancel,
                contentDescription = "",
                modifier = Modifier.clickable(onClick = onClick),
        )
    }
}
