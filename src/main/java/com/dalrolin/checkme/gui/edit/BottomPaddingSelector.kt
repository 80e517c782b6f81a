package com.dalrolin.checkme.gui.edit

import io.reactivex.rxjava3.functions.Function

import kotlin.Pair

internal object BottomPaddingSelector : Function<Pair<Int?, Int?>, Int> {

    override fun apply(pair: Pair<Int?, Int?>): Int {
        val maxScroll = pair.first
        val bottomInset = pair.second

        return when {
            // Bottom inset applies only when max scroll is exactly zero; unknown or nonzero gives
            // 0, as does an unknown inset.
            maxScroll == null || maxScroll != 0 -> 0
            else -> bottomInset ?: 0
        }
    }
}
