package com.dalrolin.checkme.gui.edit

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable

/**
 * Wraps another TextFieldColors and always asks it for the enabled palette, so a disabled field
 * keeps its enabled look; error and interaction state still pass through.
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

    /**
     * Only enabled is forced to true; error and interactionSource still decide the label color.
     */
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
     * cursorColor takes no enabled flag, so isError is forwarded unchanged.
     */
    @Composable
    override fun cursorColor(isError: Boolean) = innerTextFieldColors.cursorColor(isError)
}
