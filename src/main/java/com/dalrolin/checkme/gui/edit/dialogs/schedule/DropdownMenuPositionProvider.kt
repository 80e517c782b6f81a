/*
 * Places a popup beside its anchor by trying candidate x and y offsets in order and keeping the
 * first that lies fully inside the window. The y check also leaves menuVerticalMargin at the top
 * and bottom. When no candidate fits, it falls back to toLeft and toTop. MagicState.expanded
 * decides whether fresh or cached anchor bounds are used. The chosen anchor and the popup
 * rectangle are passed to onPositionCalculated on every call.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

data class DropdownMenuPositionProvider(
    val contentOffset: DpOffset,
    val density: Density,
    val magicState: MagicState,
    val onPositionCalculated: (anchorBounds: IntRect, menuBounds: IntRect) -> Unit = { _, _ -> }
) : PopupPositionProvider {

    // Stays null until a calculation runs while expanded, and is written only on such calls.
    var cachedAnchorBounds: IntRect? = null

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // while collapsed, keep positioning against the bounds last seen while expanded
        val relevantAnchorBounds = if (magicState.expanded) {
            anchorBounds.apply { cachedAnchorBounds = this }
        } else {
            cachedAnchorBounds ?: anchorBounds
        }

        val verticalMargin = with(density) { menuVerticalMargin.roundToPx() }
        val contentOffsetX = with(density) { contentOffset.x.roundToPx() }
        val contentOffsetY = with(density) { contentOffset.y.roundToPx() }

        // With anchor left 100, right 300, offset 8, popup width 150 and window width 400: toRight
        // is 108, toLeft is 142 and toDisplayRight is 250. toRight fits because 108 + 150 = 258 ≤
        // 400, so it wins in left-to-right layouts.
        val toRight = relevantAnchorBounds.left + contentOffsetX
        val toLeft = relevantAnchorBounds.right - contentOffsetX - popupContentSize.width
        val toDisplayRight = windowSize.width - popupContentSize.width

        val xCandidates = if (layoutDirection == LayoutDirection.Ltr) {
            sequenceOf(
                toRight,
                toLeft,
                if (relevantAnchorBounds.left < 0) 0 else toDisplayRight,
            )
        } else {
            sequenceOf(
                toLeft,
                toRight,
                if (relevantAnchorBounds.right <= windowSize.width) 0 else toDisplayRight,
            )
        }
        // If no candidate fits, toLeft is used even though it may lie partly off-screen.
        val x = xCandidates.firstOrNull { it >= 0 && it + popupContentSize.width <= windowSize.width }
            ?: toLeft

        // Below the anchor, but never above the top margin.
        val toBottom = maxOf(relevantAnchorBounds.bottom + contentOffsetY, verticalMargin)
        val toTop = relevantAnchorBounds.top - contentOffsetY - popupContentSize.height
        val toCenter = relevantAnchorBounds.top - popupContentSize.height / 2
        val toDisplayBottom = windowSize.height - popupContentSize.height - verticalMargin

        // Each candidate needs the margin on both sides. If none fits, toTop is returned even when
        // it overflows.
        val y = sequenceOf(toBottom, toTop, toCenter, toDisplayBottom).firstOrNull {
            it >= verticalMargin && it + popupContentSize.height <= windowSize.height - verticalMargin
        } ?: toTop

        val rect = IntRect(
            left = x,
            top = y,
            right = x + popupContentSize.width,
            bottom = y + popupContentSize.height,
        )

        // This receives the bounds actually used, which may be the cached ones rather than the
        // current anchorBounds.
        onPositionCalculated(relevantAnchorBounds, rect)

        return IntOffset(x, y)
    }
}
