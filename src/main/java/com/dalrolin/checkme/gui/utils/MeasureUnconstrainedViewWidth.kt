/*
 * Measures viewToMeasure with unbounded constraints to find its natural width. It then composes
 * content with that width in dp and places it at the origin under the parent's constraints.
 */
package com.dalrolin.checkme.gui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

@Composable
fun MeasureUnconstrainedViewWidth(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (dropDownMenuWidth: Dp) -> Unit,
) {
    // Only the first measurable from each subcompose slot is measured.
    SubcomposeLayout { constraints ->
        val size = subcompose("viewToMeasure", viewToMeasure)[0].measure(Constraints())
            .width
            .toDp()

        val placeable = subcompose("content") { content(size) }[0].measure(constraints)

        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }
}
