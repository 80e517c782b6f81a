/*
 * Base for the app's dialog fragments, adding nothing to AppCompatDialogFragment.
 */
package com.dalrolin.checkme.gui.base

import androidx.appcompat.app.AppCompatDialogFragment

abstract class AbstractDialogFragment : AppCompatDialogFragment()
