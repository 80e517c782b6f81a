/*
 * Maps a bottom inset in pixels to a Compose Dp, as an RxJava Function that converts it through
 * the activity's resources.
 */
package com.dalrolin.checkme.gui.edit

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrolin.checkme.utils.pxToDp
import io.reactivex.rxjava3.functions.Function

class BottomInsetMapper(private val activity: EditActivity) : Function<Int, Dp> {

    override fun apply(bottomInset: Int): Dp {
        return activity.resources.pxToDp(bottomInset).dp
    }
}
