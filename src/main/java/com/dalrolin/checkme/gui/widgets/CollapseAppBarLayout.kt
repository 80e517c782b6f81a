/*
 * An AppBarLayout that fills itself from CollapseAppBarLayoutBinding when constructed, so XML can
 * use it with no children.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dalrolin.checkme.databinding.CollapseAppBarLayoutBinding
import com.google.android.material.appbar.AppBarLayout

class CollapseAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {

    init {
        // attachToRoot is true, so the inflated views become children of this layout.
        CollapseAppBarLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
