package com.dalrolin.checkme.firebase

/**
 * Converts between a read's cached (paper) form and its snapshot form; a cached value is copied
 * before it is handed on, so the cache never shares objects with its consumers.
 */
open class Converter<T : Any, U : Any>(
        private val paperToSnapshot: (T) -> U,
        val snapshotToPaper: (U) -> T,
        private val deepCopy: (T) -> T,
) {

    /**
     * The copy is made before converting, so the converted value never shares objects with the
     * cached one.
     */
    fun copyPaperToSnapshot(paper: T) = paperToSnapshot(deepCopy(paper))
}
