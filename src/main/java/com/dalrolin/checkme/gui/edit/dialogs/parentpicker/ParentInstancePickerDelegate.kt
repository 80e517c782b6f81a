package com.dalrolin.checkme.gui.edit.dialogs.parentpicker

import com.dalrolin.checkme.gui.utils.connectInstanceSearch
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.utils.TaskKey
import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Feeds the parent picker with the reminders of a ParentInstanceViewModel, a page more each time
 * the list's end shows; a new search starts again from the first page.
 */
abstract class ParentInstancePickerDelegate(
    private val disposable: CompositeDisposable,
    private val parentInstanceViewModel: ParentInstanceViewModel,
    private val excludedTaskKeys: Set<TaskKey>,
) : ParentPickerFragment.Delegate {

    // kept by the owner, so the pages already shown come back with a recreated picker
    abstract var page: Int

    /**
     * Starts with an empty query. distinctUntilChanged below drops repeated queries.
     */
    private val queryRelay = BehaviorRelay.createDefault("")

    /**
     * A publish relay: each time the list's end shows, it asks for one more page, and nothing is
     * replayed to a later subscriber.
     */
    private val paddingShownRelay = PublishRelay.create<Unit>()

    /**
     * Replays the latest list to each picker that subscribes.
     */
    private val adapterDataRelay = BehaviorRelay.create<ParentPickerFragment.AdapterData>()

    // the search starts when a picker first asks for the list, once the owner can hand out the page
    override val adapterDataObservable: Observable<ParentPickerFragment.AdapterData> by lazy {
        // page is read and written through the owner. The search is tied to disposable, not to any
        // one picker.
        connectInstanceSearch(
            queryRelay.distinctUntilChanged().map { SearchCriteria(SearchCriteria.Search.Query(it)) },
            { page },
            { page = it },
            paddingShownRelay,
            disposable,
            parentInstanceViewModel,
            { adapterDataRelay.accept(ParentPickerFragment.AdapterData(it.instanceEntryDatas, it.showLoader)) },
            { searchCriteria, page -> parentInstanceViewModel.start(searchCriteria as SearchCriteria, page, excludedTaskKeys) },
        )

        // Pickers subscribe to the relay, which the search feeds.
        adapterDataRelay
    }

    override val initialScrollMatcher: ParentPickerFragment.Delegate.InitialScrollMatcher? = null

    protected fun onSearch(query: String) {
        // A repeated query keeps the current page.
        if (query == queryRelay.value) return

        // Reset before the query goes out, so the new search starts on the first page.
        page = 0
        queryRelay.accept(query)
    }

    protected fun onPaddingShown() = paddingShownRelay.accept(Unit)
}
