/*
 * Draws an indeterminate circular progress indicator in the theme's secondary color. The caller's
 * modifier sizes and places it.
 */
package com.dalrolin.checkme.gui.widgets

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Progress(modifier: Modifier) = CircularProgressIndicator(modifier, color = MaterialTheme.colors.secondary)
