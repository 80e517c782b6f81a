/*
 * Renders a note's outlined text field and reports its edits, focus and layout back through
 * onItemAction. The text field's value lives in local Compose state seeded from the note. Each
 * edit updates that state, then sends the text and selection as a NoteChanged action. Focus gains
 * and layout changes send NoteFocused and NotePositionChanged. Focus is driven by the caller's
 * FocusRequester.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

import kotlin.math.roundToInt

internal class NoteContent(private val onItemAction: (EditViewAction) -> Unit, private val note: Item.Note) {

    @Composable
    operator fun invoke(focusRequester: FocusRequester) {
        // remember has no keys, so the state is seeded from note.noteData only once; a later note
        // passed in does not reset the field while it stays composed.
        val state = remember { mutableStateOf(note.noteData.toTextFieldValue()) }
        val value = state.value

        // Keyed on onItemAction, so the lambda is rebuilt only when the callback changes.
        val onValueChange = remember(onItemAction) {
            { textFieldValue: TextFieldValue ->
                state.value = textFieldValue
                onItemAction(
                    EditViewAction.NoteChanged(
                        EditViewModel.TextFieldData(
                            textFieldValue.text,
                            textFieldValue.selection
                        )
                    )
                )
            }
        }

        val modifier = Modifier.focusRequester(focusRequester)
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.activity_horizontal_margin))
            .onFocusChanged {
                // Only gaining focus is reported; losing focus sends nothing.
                if (it.isFocused) onItemAction(EditViewAction.NoteFocused)
            }
            .onGloballyPositioned {
                // Sends the field's bottom edge in its parent: y 120.4 rounds to 120, plus height
                // 56 gives 176.
                onItemAction(EditViewAction.NotePositionChanged(it.positionInParent().y.roundToInt() + it.size.height))
            }

        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            label = { Text(stringResource(R.string.addSchedule_note)) }
        )
    }
}
