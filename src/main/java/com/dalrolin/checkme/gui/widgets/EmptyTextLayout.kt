/*
 * A FrameLayout built from XML attributes, with a State that carries one string resource ID.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.StringRes

class EmptyTextLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    data class State(@StringRes val textId: Int)
}
