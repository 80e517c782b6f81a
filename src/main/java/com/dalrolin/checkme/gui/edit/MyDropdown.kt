/*
 * Provides Material outlined fields for the edit screen: a field that is picked from rather than
 * typed into, that field with an error line beneath it, and a text field whose inner padding the
 * caller sets. AlwaysEnabledColors wraps a TextFieldColors and forwards every query with enabled
 * forced to true. MyDropdown uses it so it can pass enabled = false to OutlinedTextField, which
 * stops focus and typing, while still showing enabled colors. When the dropdown itself is
 * disabled, the plain defaults are used instead, so it greys out. DropdownWithError builds on
 * MyDropdown, and DenseOutlinedTextField rebuilds the outlined field from BasicTextField and the
 * outlined decoration box.
 */
package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Each query goes to the wrapped colors with enabled replaced by true, while isError and the
 * interaction source pass through unchanged. For example, a disabled OutlinedTextField that asks
 * for textColor(false) gets the default enabled text color.
 */
private class AlwaysEnabledColors(val innerTextFieldColors: TextFieldColors) : TextFieldColors {

    @Composable
    override fun leadingIconColor(enabled: Boolean, isError: Boolean) = innerTextFieldColors.leadingIconColor(true, isError)

    @Composable
    override fun trailingIconColor(enabled: Boolean, isError: Boolean) = innerTextFieldColors.trailingIconColor(true, isError)

    @Composable
    override fun indicatorColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ) = innerTextFieldColors.indicatorColor(true, isError, interactionSource)

    @Composable
    override fun backgroundColor(enabled: Boolean) = innerTextFieldColors.backgroundColor(true)

    @Composable
    override fun placeholderColor(enabled: Boolean) = innerTextFieldColors.placeholderColor(true)

    @Composable
    override fun labelColor(
        enabled: Boolean,
        error: Boolean,
        interactionSource: InteractionSource
    ) = innerTextFieldColors.labelColor(
        true,
        error,
        interactionSource
    )

    @Composable
    override fun textColor(enabled: Boolean) = innerTextFieldColors.textColor(true)

    /**
     * cursorColor takes no enabled flag, so it is forwarded as it comes.
     */
    @Composable
    override fun cursorColor(isError: Boolean) = innerTextFieldColors.cursorColor(isError)
}

/**
 * A field that is picked from rather than typed into: the text field is disabled but keeps its
 * enabled look, a click on it calls onClick and a click on the icon calls iconListener.
 */
@Composable
fun MyDropdown(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    hint: Int? = null,
    icon: ImageVector = Icons.Filled.ArrowDropDown,
    isError: Boolean = false,
    onClick: () -> Unit,
    iconListener: (() -> Unit)? = null,
) = OutlinedTextField(
    text,
    {},
    modifier.clickable(enabled, onClick = onClick),
    enabled = false,
    readOnly = true,
    label = hint?.let { { Text(stringResource(it)) } },
    trailingIcon = {
        Icon(icon, null, iconListener?.let { Modifier.clickable(enabled, onClick = it) } ?: Modifier)
    },
    isError = isError,
    colors = AlwaysEnabledColors(TextFieldDefaults.outlinedTextFieldColors()).takeIf { enabled }
        ?: TextFieldDefaults.outlinedTextFieldColors(),
)

/**
 * MyDropdown with a label, and the error text under it when there is one.
 */
@Composable
fun DropdownWithError(
    text: String,
    modifier: Modifier = Modifier,
    label: Int? = null,
    error: Int?,
    endIcon: ImageVector = Icons.Filled.ArrowDropDown,
    onClick: () -> Unit,
    onIconClick: (() -> Unit)? = null,
) = Column(modifier) {
    // isError follows from whether an error resource is given, so the outline takes the error
    // color exactly when the message below is shown; the field fills the Column, whose width comes
    // from the caller's modifier.
    MyDropdown(text, Modifier.fillMaxWidth(), hint = label, icon = endIcon, isError = error != null, onClick = onClick, iconListener = onIconClick)

    // With a null error nothing is drawn under the field; otherwise the message is indented 16.dp
    // in the error color and caption style.
    error?.let {
        Text(
            stringResource(it),
            Modifier.padding(start = 16.dp),
            color = MaterialTheme.colors.error,
            style = MaterialTheme.typography.caption,
        )
    }
}

/**
 * An outlined text field whose inner padding is given, so it can be smaller than the default one.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DenseOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    textStyle: TextStyle,
    keyboardOptions: KeyboardOptions,
    singleLine: Boolean,
    contentPadding: PaddingValues,
) {
    // Remembered so that one interaction source survives recomposition; it is shared by the
    // BasicTextField, which reports focus to it, and the decoration box, which reads it to draw
    // the focused outline.
    val interactionSource = remember { MutableInteractionSource() }
    // The text color and cursor color are read from these defaults as enabled and not in error,
    // because this field has neither a disabled nor an error state.
    val colors = TextFieldDefaults.outlinedTextFieldColors()

    // The caller's textStyle keeps its size and font, but merge takes the color from the second
    // style, so the theme's text color always wins; the decoration box is what accepts
    // contentPadding.
    BasicTextField(
        value,
        onValueChange,
        modifier,
        textStyle = textStyle.merge(TextStyle(color = colors.textColor(true).value)),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor(false).value),
        decorationBox = { innerTextField ->
            TextFieldDefaults.OutlinedTextFieldDecorationBox(
                value,
                innerTextField,
                true,
                singleLine,
                VisualTransformation.None,
                interactionSource,
                colors = colors,
                contentPadding = contentPadding,
            )
        },
    )
}
