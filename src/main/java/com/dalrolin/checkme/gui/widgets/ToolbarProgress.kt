/*
 * Hosts an indeterminate Compose linear progress bar inside a classic FrameLayout so it can be
 * placed in view-based layouts. The first two constructors chain into the third, which creates the
 * ComposeView, attaches it, adjusts its layout params and sets its content. Content collects
 * DomainFactory.isSaved and animates the bar's height between maxHeight and zero according to that
 * flag.
 */
package com.dalrolin.checkme.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrolin.checkme.domainmodel.DomainFactory
import kotlinx.coroutines.rx3.asFlow

class ToolbarProgress : FrameLayout {

    private val composeView: ComposeView

    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context) : this(context, null)

    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        composeView = ComposeView(context)
        // Adding the view first gives it FrameLayout's default LayoutParams, which the next
        // statement casts and edits; without addView the params would be null and the cast would
        // fail.
        addView(composeView)
        (composeView.layoutParams as LayoutParams).apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }.let(composeView::setLayoutParams)

        // The ComposeView fills the width but wraps its height, so this view's height follows the
        // animated bar height.
        composeView.setContent { Content() }
    }

    companion object {

        @Composable
        fun Content(modifier: Modifier = Modifier, maxHeight: Dp = 4.dp) {
            // The initial value is true, so the bar renders at full height until the stream emits;
            // asFlow bridges the RxJava source into a Flow for collectAsState.
            val saved = DomainFactory.isSaved
                    .asFlow()
                    .collectAsState(true)
                    .value

            // Example: with the default maxHeight of 4.dp, true targets 4.dp and false targets
            // 0.dp, and the change runs over the platform's medium animation time.
            val height by animateDpAsState(
                targetValue = if (saved) {
                    maxHeight
                } else {
                    0.dp
                },
                animationSpec = tween(integerResource(android.R.integer.config_mediumAnimTime)),
            )

            // The Box height constrains the indicator, so at 0.dp the bar takes no space while
            // staying in composition.
            Box(
                modifier = modifier.height(height),
                contentAlignment = Alignment.TopStart,
            ) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colors.secondary,
                )
            }
        }
    }
}
