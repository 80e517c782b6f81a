/*
 * Ten holder kinds; ordinals follow declaration order, so reordering changes them.
 */
package com.dalrolin.checkme.gui.tree

enum class HolderType {

    MULTILINE,
    DIALOG,
    AVATAR,
    EXPANDABLE_SINGLELINE,
    CHECKABLE,
    EXPANDABLE_MULTILINE,
    IMAGE,
    DETAILS,
    PADDING,
    SCROLL_FIX,
}
