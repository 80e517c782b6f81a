/*
 * Contract for model nodes that supply the text a SingleLineDelegate renders.
 */
package com.dalrolin.checkme.gui.tree.delegates.singleline

interface SingleLineModelNode {

    val text: String
}
