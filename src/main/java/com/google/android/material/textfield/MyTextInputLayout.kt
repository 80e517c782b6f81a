/*
 * Declared in TextInputLayout's own package, it adds nothing and passes context and attributes
 * straight through.
 */
package com.google.android.material.textfield

import android.content.Context
import android.util.AttributeSet

class MyTextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs)
