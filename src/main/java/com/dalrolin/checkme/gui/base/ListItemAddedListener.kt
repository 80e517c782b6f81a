/*
 * Snackbar callbacks plus control of whether the toolbar is expanded.
 */
package com.dalrolin.checkme.gui.base

interface ListItemAddedListener : SnackbarListener {

    fun setToolbarExpanded(expanded: Boolean)
}
