package com.dalrolin.checkme.viewmodels

import androidx.lifecycle.ViewModel

/**
 * A view model showing the data its domain listener fetches.
 */
abstract class DomainViewModel<DOMAIN_DATA : DomainData> : ViewModel() {

    protected abstract val domainListener: DomainListener<DOMAIN_DATA>

    val data get() = domainListener.domainData

    /**
     * Stops the listener when the view model is cleared, so no fetch outlives it.
     */
    override fun onCleared() = domainListener.stop()
}
