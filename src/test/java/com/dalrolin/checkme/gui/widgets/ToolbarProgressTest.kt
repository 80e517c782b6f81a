/*
 * Checks that the progress bar in EditTextAppBarLayout follows DomainFactory.isSaved. The bar is
 * 4dp tall while isSaved holds true and has zero height once it is false. The layout is set as the
 * activity's content, and waitForIdle lets Compose and layout settle before each height is read.
 */
package com.dalrolin.checkme.gui.widgets

import android.view.ContextThemeWrapper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dalrolin.checkme.R
import com.dalrolin.checkme.domainmodel.DomainFactory
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolbarProgressTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theEditToolbarsBarIsShownWhileIsSavedIsTrue() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The layout is inflated under AppTheme through a ContextThemeWrapper rather than with the
        // bare activity.
        val appBarLayout = EditTextAppBarLayout(ContextThemeWrapper(activity, R.style.AppTheme))
        activity.setContentView(appBarLayout)
        val progress = appBarLayout.binding.toolbarEditProgress

        DomainFactory.isSaved.accept(true)
        rule.waitForIdle()
        // The expected height is 4dp converted to pixels and truncated by toInt; at density 1.5,
        // for example, it is 6.
        assertEquals((4 * activity.resources.displayMetrics.density).toInt(), progress.height)

        DomainFactory.isSaved.accept(false)
        rule.waitForIdle()
        assertEquals(0, progress.height)
    }
}
