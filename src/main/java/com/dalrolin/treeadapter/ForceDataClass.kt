/*
 * Declares equals and hashCode abstractly, for implementers to define themselves.
 */
package com.dalrolin.treeadapter

interface ForceDataClass {

    override fun equals(other: Any?): Boolean

    override fun hashCode(): Int
}
