/*
 * Lets an item report whether it matches a search; the default is false.
 */
package com.dalrolin.treeadapter

interface Matchable {

    val matchesSearch: Boolean
        get() = false
}
