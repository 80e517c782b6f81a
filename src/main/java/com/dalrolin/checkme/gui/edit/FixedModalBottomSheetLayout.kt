/*
 * Drives a modal bottom sheet from an outside dialog state, using toVisible to map that state to
 * sheet content, where null means hidden. The last non-null content is kept so the sheet can go on
 * drawing it while it slides away. Each later move of the sheet to Hidden, including a user
 * dismissal, calls onHidden.
 */
package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter

@Suppress("NOTHING_TO_INLINE")
@Composable
inline fun <reified State : Any?, reified VisibleState : State> FixedModalBottomSheetLayout(
    bottomInset: Dp,
    dialogState: androidx.compose.runtime.State<State>,
    noinline toVisible: (State) -> VisibleState?,
    noinline onHidden: () -> Unit,
    noinline sheetContent: @Composable (VisibleState) -> Unit,
) {
    val visibleState by remember {
        derivedStateOf {
            toVisible(dialogState.value)
        }
    }

    val showBottomSheet by remember {
        derivedStateOf { visibleState != null }
    }

    val bottomSheetState =
        rememberModalBottomSheetState(
            ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true,
        )

    // keeps the last visible content on screen while the sheet animates out
    val lastDialogState = remember { mutableStateOf(dialogState.value) }

    LaunchedEffect(Unit) {
        // drop(1) skips the starting Hidden value, so onHidden is not called when the layout first
        // appears.
        snapshotFlow { bottomSheetState.currentValue }
            .drop(1)
            .filter { it == ModalBottomSheetValue.Hidden }
            .collect {
                onHidden()
            }
    }

    LaunchedEffect(visibleState) {
        // Null never overwrites the stored state, so the sheet keeps its content while hiding.
        visibleState?.let { lastDialogState.value = it }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            (lastDialogState.value as? VisibleState)?.let { current ->
                Box(
                    modifier = Modifier.padding(bottom = bottomInset),
                ) {
                    sheetContent(current)
                }

                // This effect sits inside the content, so show() runs only once there is content
                // to expand.
                LaunchedEffect(showBottomSheet) {
                    if (showBottomSheet) bottomSheetState.show()
                }
            }
        },
        sheetState = bottomSheetState,
        content = {},
    )

    LaunchedEffect(showBottomSheet) {
        if (!showBottomSheet) {
            bottomSheetState.hide()

            // hide() suspends until the sheet is hidden, so the content is reset only after it has
            // slid away.
            lastDialogState.value = dialogState.value
        }
    }
}
