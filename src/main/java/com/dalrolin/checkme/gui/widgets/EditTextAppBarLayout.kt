/*
 * App bar layout that inflates the edit-text toolbar content into itself. It fills the binding's
 * progress view with ToolbarProgress content under an MDC theme. Every constructor repeats the
 * same setup, so the binding is ready whether the view is built in code or inflated from XML with
 * attributes or a style.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.appbar.AppBarLayout
import com.dalrolin.checkme.databinding.ToolbarEditTextContentBinding

class EditTextAppBarLayout : AppBarLayout {

    constructor(context: Context) : super(context) {
        binding = ToolbarEditTextContentBinding.inflate(LayoutInflater.from(context), this)

        binding.toolbarEditProgress
            .setContent { MdcTheme { ToolbarProgress.Content() } }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ToolbarEditTextContentBinding.inflate(LayoutInflater.from(context), this)

        binding.toolbarEditProgress
            .setContent { MdcTheme { ToolbarProgress.Content() } }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = ToolbarEditTextContentBinding.inflate(LayoutInflater.from(context), this)

        binding.toolbarEditProgress
            .setContent { MdcTheme { ToolbarProgress.Content() } }
    }

    /**
     * This is assigned in every constructor, which lets it be a plain val. Passing this to inflate
     * attaches the inflated content to this layout.
     */
    val binding: ToolbarEditTextContentBinding
}
