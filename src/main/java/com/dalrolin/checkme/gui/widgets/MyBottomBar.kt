/*
 * A BottomAppBar that adds nothing, with the two-argument constructor that XML inflation calls.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomappbar.BottomAppBar

class MyBottomBar(context: Context, attrs: AttributeSet?) : BottomAppBar(context, attrs)
