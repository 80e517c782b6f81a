/*
 * Tests connectInstanceSearch with a minimal view model. Search text from a relay becomes search
 * criteria, and each criteria and start page goes to the view model. The view model fetches on the
 * domain thread and passes Data to the show callback, which records its parameters. The page lives
 * in a local var that the search reads and writes through two lambdas. The test checks the start
 * page of each search and that each shown progress asks for the next page.
 */
package com.dalrolin.checkme.gui.utils

import android.os.Looper
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.gui.widgets.SearchToolbar
import com.dalrolin.checkme.gui.widgets.toSearchCriteria
import com.dalrolin.checkme.viewmodels.DomainData
import com.dalrolin.checkme.viewmodels.DomainListener
import com.dalrolin.checkme.viewmodels.DomainViewModel
import com.dalrolin.checkme.viewmodels.ObservableDomainViewModel
import com.dalrolin.common.criteria.SearchCriteria
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstanceSearchTest {

    /**
     * A data class, so the final assert compares criteria and page by value.
     */
    private data class Parameters(val searchCriteria: SearchCriteria, val page: Int) : ObservableDomainViewModel.Parameters

    /**
     * Carries the parameters it was fetched for, letting the test see which request each result
     * answers.
     */
    private class Data(val parameters: Parameters) : DomainData()

    // fetches on the domain thread whenever its parameters change, as the app's list view models do
    private class SearchViewModel : DomainViewModel<Data>() {

        override val domainListener: DomainListener<Data> = object : DomainListener<Data>() {

            // Each fetch wraps the delegate's current parameters.
            override val domainResultFetcher = DomainListener.DomainResultFetcher.DomainFactoryData { Data(delegate.parameters) }
        }

        /**
         * start runs when the view model is built, before any parameters are accepted.
         */
        val delegate = ObservableDomainViewModel.Delegate<Parameters>(domainListener).apply { start() }

        /**
         * Each call pushes new parameters, which leads to a new fetch.
         */
        fun start(searchCriteria: SearchCriteria, page: Int) = delegate.parametersRelay.accept(Parameters(searchCriteria, page))
    }

    @Test
    fun searchesStartOnTheCurrentPageAndEachShownProgressAsksForTheNext() {
        awaitDomain()
        val searchParams = PublishRelay.create<SearchToolbar.SearchParams>()
        val progressShown = PublishRelay.create<Unit>()
        val viewModel = SearchViewModel()
        val shown = mutableListOf<Parameters>()
        // Shared with the getter and setter lambdas, so the search sees pages set during the test.
        var page = 0

        connectInstanceSearch(
            searchParams.toSearchCriteria(false, setOf()),
            { page },
            { page = it },
            progressShown,
            CompositeDisposable(),
            viewModel,
            { synchronized(shown) { shown += it.parameters } },
            { searchCriteria, startPage -> viewModel.start(searchCriteria as SearchCriteria, startPage) },
        )

        // Throws with the list seen so far if count results don't arrive within 250 polls of 20
        // ms.
        fun awaitShown(count: Int) {
            // the data comes on the main thread
            repeat(250) {
                shadowOf(Looper.getMainLooper()).idle()
                if (synchronized(shown) { shown.size } >= count) return else Thread.sleep(20)
            }
            throw AssertionError("shown: $shown")
        }

        searchParams.accept(SearchToolbar.SearchParams("milk", false))
        awaitShown(1)
        // Progress asks for milk's next page, page 1.
        progressShown.accept(Unit)
        awaitShown(2)
        // A new search starts on the page reached so far, 1, not 0.
        searchParams.accept(SearchToolbar.SearchParams("bread", true))
        awaitShown(3)
        // Waits and idles once more, so an extra result would be in the list before the exact
        // comparison.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val milk = SearchCriteria(SearchCriteria.Search.Query("milk"), false, false, setOf())
        val bread = SearchCriteria(SearchCriteria.Search.Query("bread"), true, false, setOf())
        // Exactly three results, in this order.
        assertEquals(listOf(Parameters(milk, 0), Parameters(milk, 1), Parameters(bread, 1)), synchronized(shown) { shown.toList() })
    }
}
