package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * Wraps like a multi-line field, but newlines typed or pasted are dropped.
 */
class NoNewlineTextInputEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    init {
        // Appended, so filters set in XML are kept; returning null leaves input unchanged,
        // otherwise a copy without newlines replaces it.
        filters += InputFilter { source, start, end, _, _, _ ->
            source.subSequence(start, end).takeIf { '\n' in it }?.filterNot { it == '\n' }
        }
    }
}
