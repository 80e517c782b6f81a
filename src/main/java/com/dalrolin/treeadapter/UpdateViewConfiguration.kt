/*
 * Overrides chosen touch timing and slop values for one composable subtree.
 * UpdateViewConfiguration reads the current LocalViewConfiguration and wraps it in an object whose
 * four getters use each non-null argument. It provides that wrapper to content, so nested calls
 * stack, with the innermost non-null value winning.
 */
package com.dalrolin.treeadapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration

@Composable
fun UpdateViewConfiguration(
        longPressTimeoutMillis: Long? = null,
        doubleTapTimeoutMillis: Long? = null,
        doubleTapMinTimeMillis: Long? = null,
        touchSlop: Float? = null,
        content: @Composable () -> Unit,
) = CompositionLocalProvider(
        LocalViewConfiguration provides updateViewConfiguration(
                LocalViewConfiguration.current,
                longPressTimeoutMillis,
                doubleTapTimeoutMillis,
                doubleTapMinTimeMillis,
                touchSlop,
        )
) { content.invoke() }

/**
 * The getters fall back on each read, not once. For example, passing only touchSlop = 4f gives 4f
 * for touchSlop, while the three timeouts still come from the wrapped configuration.
 */
private fun updateViewConfiguration(
        viewConfiguration: ViewConfiguration,
        longPressTimeoutMillis: Long?,
        doubleTapTimeoutMillis: Long?,
        doubleTapMinTimeMillis: Long?,
        touchSlop: Float?,
) = object : ViewConfiguration {

    override val longPressTimeoutMillis
        get() = longPressTimeoutMillis ?: viewConfiguration.longPressTimeoutMillis

    override val doubleTapTimeoutMillis
        get() = doubleTapTimeoutMillis ?: viewConfiguration.doubleTapTimeoutMillis

    override val doubleTapMinTimeMillis
        get() = doubleTapMinTimeMillis ?: viewConfiguration.doubleTapMinTimeMillis

    override val touchSlop
        get() = touchSlop ?: viewConfiguration.touchSlop
}
