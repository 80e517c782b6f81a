/*
 * Combines bottom padding, note bottom and focus into the padding to apply and an optional scroll
 * trigger.
 */
package com.dalrolin.checkme.gui.edit

import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

import io.reactivex.rxjava3.functions.Function

import kotlin.Pair

internal object PaddingScrollMapper : Function<Pair<Int, Pair<Int, EditViewModel.Focus>>, Pair<Int, EditActivity.ScrollTrigger?>> {

    override fun apply(pair: Pair<Int, Pair<Int, EditViewModel.Focus>>): Pair<Int, EditActivity.ScrollTrigger?> {
        val bottomPadding = pair.first
        val (noteBottom, focus) = pair.second

        // Note focus is checked before name focus. With neither focused, padding drops to 0 and no
        // scroll is requested.
        return when {
            focus.noteFocused -> Pair(bottomPadding, EditActivity.ScrollTrigger(noteBottom))
            focus.nameFocused -> Pair(bottomPadding, null)
            else -> Pair(0, null)
        }
    }
}
