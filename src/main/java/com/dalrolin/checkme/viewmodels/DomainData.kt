package com.dalrolin.checkme.viewmodels

abstract class DomainData {

    private var _immediate = false

    // false only on the first read, true on every read after it
    val immediate: Boolean
        get() {
            // The read itself flips the flag, so checking it twice changes the result.
            val oldImmediate = _immediate
            _immediate = true
            return oldImmediate
        }
}
