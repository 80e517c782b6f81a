/*
 * Renders the editable name as an outlined text field whose local text state starts from the text
 * field data held on the name item. Each edit removes newlines, updates the local state and
 * reports the new text and selection to the view model. Gaining focus and pressing the Done key
 * each send their own action. The item's error flag marks the field as invalid, and the focus
 * requester passed in lets the caller move focus into the field.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

internal class NameContent(
        private val onItemAction: (EditViewAction) -> Unit,
        private val name: Item.Name,
) {

    @Composable
    operator fun invoke(focusRequester: FocusRequester) {
        // The state is seeded only on first composition; because this remember has no keys, later
        // changes to the item's stored text do not reset the field.
        remember {
            mutableStateOf(name.nameData.textFieldData.toTextFieldValue())
        }.let { state ->
            val margin = dimensionResource(R.dimen.activity_horizontal_margin)

            // Remembered per callback; it captures the state object, which stays the same for this
            // composition. For example, pasting "Ann\nLee" leaves "AnnLee" in both the field and
            // the action sent.
            val onValueChange = remember(onItemAction) {
                { value: TextFieldValue ->
                    // the name is kept on a single line
                    val newText = value.text.replace("\n", "")
                    // The field's value keeps the selection within the shortened text.
                    state.value = value.copy(text = newText)

                    // The view model gets the same newline-free text and selection as the field,
                    // so the two stay in step.
                    onItemAction(
                            EditViewAction.NameChanged(
                                    EditViewModel.TextFieldData(
                                            newText,
                                            state.value.selection,
                                    ),
                            )
                    )
                }
            }

            // NameFocused is sent only when the field gains focus, not when it loses it, and Done
            // sends NameIme. maxLines of 3 lets a long name wrap visually even though newlines are
            // stripped.
            OutlinedTextField(
                    value = state.value,
                    onValueChange = onValueChange,
                    modifier = Modifier.focusRequester(focusRequester)
                            .fillMaxWidth()
                            .padding(start = margin, top = 8.dp, end = margin)
                            .onFocusChanged(remember(onItemAction) {
                                { focusState: FocusState ->
                                    if (focusState.isFocused) onItemAction(EditViewAction.NameFocused)
                                }
                            }),
                    label = { },
                    isError = name.nameData.error,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(remember<KeyboardActionScope.() -> Unit>(onItemAction) {
                        { onItemAction(EditViewAction.NameIme) }
                    }),
                    maxLines = 3,
            )
        }
    }
}
