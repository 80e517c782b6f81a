/*
 * Lets a model node report whether its checkbox should be hidden.
 */
package com.dalrolin.checkme.gui.tree.delegates.invisible_checkbox

interface InvisibleCheckboxModelNode {

    val checkBoxInvisible: Boolean
}
