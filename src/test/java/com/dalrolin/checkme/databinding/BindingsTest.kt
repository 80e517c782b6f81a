/*
 * Finds every generated Binding class beside EmptyBinding, expects 40 of them, and inflates each
 * with the themed application context. Then it checks that the toolbar's edit text drops a typed
 * line break.
 */
package com.dalrolin.checkme.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dalrolin.checkme.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    @Test
    fun everyBindingInflatesAndBindsItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // Lists the folder holding EmptyBinding's class file, so the bindings must sit on the
        // classpath as separate files.
        val names = File(EmptyBinding::class.java.getResource("EmptyBinding.class")!!.toURI()).parentFile
            .list()!!
            .filter { it.endsWith("Binding.class") }
        // Adding or removing a layout changes this count.
        assertEquals(40, names.size)

        for (name in names) {
            val inflate = Class.forName(javaClass.packageName + "." + name.removeSuffix(".class"))
                .methods
                .filter { it.name == "inflate" }
                .minBy { it.parameterCount }
            // merge layouts only inflate into a parent
            if (inflate.parameterCount == 1) inflate(null, inflater) else inflate(null, inflater, CoordinatorLayout(context))
        }

        val editText = ToolbarEditTextContentBinding.inflate(inflater, CoordinatorLayout(context)).toolbarEditText
        editText.setText("two\nlines")
        // "two\nlines" is kept as "twolines": the newline is removed, not replaced.
        assertEquals("twolines", editText.text.toString())
    }
}
