/*
 * A FrameLayout that inflates its toolbar content into itself when constructed. SearchParams pairs
 * the query text with a flag for showing items assigned to others.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalrolin.checkme.databinding.ToolbarSearchInnerBinding

class SearchToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // attachToRoot is true, so the inflated views are added to this layout directly.
        ToolbarSearchInnerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    data class SearchParams(val query: String, val showAssignedToOthers: Boolean)
}
