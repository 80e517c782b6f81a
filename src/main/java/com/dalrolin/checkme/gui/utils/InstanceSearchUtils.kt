/*
 * Wires paged instance search. The current search criteria and page are resent to the view model
 * after every data emission and each time the progress indicator is shown.
 */
package com.dalrolin.checkme.gui.utils

import com.dalrolin.checkme.viewmodels.DomainData
import com.dalrolin.checkme.viewmodels.DomainViewModel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.plusAssign

fun <T : DomainData> connectInstanceSearch(
    searchCriteriaObservable: Observable<*>,
    getPage: () -> Int,
    setPage: (Int) -> Unit,
    onProgressShownObservable: Observable<Unit>,
    compositeDisposable: CompositeDisposable,
    viewModel: DomainViewModel<T>,
    setAdapterData: (T) -> Unit,
    startViewModel: (Any, Int) -> Unit,
) {
    // Each progress emission raises the page before combining, so page 0 becomes 1. startWithItem
    // lets the first criteria emit at once. The replay(1), connected immediately, keeps the last
    // pair for every resubscription.
    val searchParameters = Observables.combineLatest(
        searchCriteriaObservable,
        onProgressShownObservable.doOnNext { setPage(getPage() + 1) }.startWithItem(Unit),
    )
        .replay(1)
        .also { compositeDisposable += it.connect() }

    // Each data emission fills the adapter, then switches back to searchParameters. The replayed
    // pair restarts the view model with the current page.
    viewModel.data
        .doOnNext(setAdapterData)
        .map { Unit }
        .startWithItem(Unit)
        .switchMap { searchParameters }
        .subscribe { (searchCriteria, _) -> startViewModel(searchCriteria, getPage()) }
        .addTo(compositeDisposable)
}
