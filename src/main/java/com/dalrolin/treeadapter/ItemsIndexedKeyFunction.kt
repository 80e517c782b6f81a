/*
 * Turns a key lambda taking index and item into a function of the index alone, looked up in a
 * fixed list.
 */
package com.dalrolin.treeadapter

private class ItemsIndexedKeyFunction(
        private val key: (index: Int, item: Any) -> Any,
        private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(index: Int) = key(index, items[index])
}
