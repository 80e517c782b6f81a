/*
 * Defines upper-cased labels for the schedule dialog buttons as composable lambdas on RowScope, so
 * each can be passed directly as a button's content slot.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dalrolin.checkme.R

/**
 * Uppercasing happens at composition, after the localized string has been resolved.
 */
internal val selectAllButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.selectAll).uppercase())
}

internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.save).uppercase())
}

internal val copyButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.copy).uppercase())
}

internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete).uppercase())
}

/**
 * Cancel uses the platform's built-in string rather than an app resource.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel).uppercase())
}
