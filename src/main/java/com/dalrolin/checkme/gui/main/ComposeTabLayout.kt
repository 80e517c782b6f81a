/*
 * Shows a scrollable row of day tabs in Compose: "today", "tomorrow", then weekday and date for
 * later days. An RxJava pipeline, turned into a Flow, drives the row from three relays: the number
 * of tabs actually drawn, selection requests and day requests. combineLatest emits only after all
 * three relays have a value, so the default view state holds until selectTab and onDayAdded have
 * both been called and the row has reported its drawn count. Tab clicks feed back into selection
 * and are also republished to outside subscribers.
 */
package com.dalrolin.checkme.gui.main

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.R
import com.dalrolin.checkme.utils.time.toDateTimeTz
import com.dalrolin.common.time.Date

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables

import java.util.Calendar

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow

class ComposeTabLayout {

    companion object {

        /**
         * The name list always covers indexes 0..EXTRA_TABS inclusive, so there are 11 tabs before
         * any day request.
         */
        private const val EXTRA_TABS = 10

        private fun getString(res: Int): String = MyApplication.context.getString(res)

        /**
         * The index counts days from now. From 2 upward, that many days are added to the current
         * calendar, so index 3 shows the day three days ahead. The title is computed at call time.
         */
        private fun getTabTitle(index: Int) = when (index) {
            0 -> getString(R.string.today)
            1 -> getString(R.string.tomorrow)
            else -> {
                val date = Calendar.getInstance()
                    .also { it.add(Calendar.DATE, index) }
                    .toDateTimeTz()
                    .let { time -> Date(time) }

                "${date.dayOfWeek}, $date"
            }
        }
    }

    /**
     * A PublishRelay, so subscribers get only clicks made after they subscribe.
     */
    private val tabSelectedRelay = PublishRelay.create<Int>()
    /**
     * Fed by the indicator's LaunchedEffect with the current tab position count.
     */
    private val drawnTabCount = BehaviorRelay.create<Int>()

    /**
     * BehaviorRelays keep their latest value, so each new combination reuses the last request.
     */
    private val selectRequests = BehaviorRelay.create<Int>()
    private val dayRequests = BehaviorRelay.create<Int>()

    private data class State(
        val names: List<String> = (0..EXTRA_TABS).map { getTabTitle(it) },
        val selectedTabIndex: Int = 0,

        val desiredTabIndex: Int = 0,
    )

    private data class ViewState(
        val names: List<String> = (0..EXTRA_TABS).map { getTabTitle(it) },
        val selectedTabIndex: Int = 0,
    )

    /**
     * scan carries names and the selected index forward, so they survive later emissions.
     */
    private val viewStateFlow = Observables.combineLatest(
        drawnTabCount,
        selectRequests,
        dayRequests,
    ).distinctUntilChanged()
        .scan(State()) { oldState, (selectableTabCount, desiredTabIndex, extraTabCount) ->
            val newNames = oldState.names + ((oldState.names.size..(extraTabCount + EXTRA_TABS)).map(::getTabTitle))

            // a requested tab is only selected once it has actually been drawn
            val selectedTabIndex = if (desiredTabIndex < selectableTabCount) desiredTabIndex else oldState.selectedTabIndex

            // Names only grow. With 11 names and a day request of 3, titles 11..13 are added,
            // giving 14. A larger desired index keeps the old selection until enough tabs have
            // been drawn.
            State(
                names = newNames,
                desiredTabIndex = desiredTabIndex,
                selectedTabIndex = selectedTabIndex
            )
        }
        .distinctUntilChanged()
        .map { ViewState(names = it.names, selectedTabIndex = it.selectedTabIndex) }
        .distinctUntilChanged()
        .asFlow()

    fun selectTab(index: Int) = selectRequests.accept(index)

    fun onDayAdded(index: Int) = dayRequests.accept(index)

    /**
     * hide() keeps callers from casting the observable back to the relay and pushing values.
     */
    val tabSelectedObservable: Observable<Int> get() = tabSelectedRelay.hide()

    @Composable
    fun Content() {
        // Until the pipeline emits, the default ViewState is shown.
        val viewState: ViewState by viewStateFlow.collectAsState(ViewState())

        ScrollableTabRow(
            selectedTabIndex = viewState.selectedTabIndex,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                LaunchedEffect(tabPositions.size) {
                    // This runs only when the tab count changes. A newly drawn tab count can turn
                    // a pending desired index into the selection.
                    drawnTabCount.accept(tabPositions.size)
                }

                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[viewState.selectedTabIndex]),
                    color = colorResource(R.color.secondaryColor)
                )
            },
            tabs = {
                viewState.names.forEachIndexed { index, tab ->
                    val selected = index == viewState.selectedTabIndex
                    // A click both requests the selection in the state pipeline and notifies
                    // tabSelectedObservable subscribers.
                    Tab(
                        selected = selected,
                        onClick = {
                            selectTab(index)
                            tabSelectedRelay.accept(index)
                        },
                        modifier = Modifier.height(56.dp),
                        selectedContentColor = colorResource(id = R.color.textPrimaryWhite)
                    ) {
                        Text(
                            text = tab.uppercase(),
                            modifier = Modifier.padding(horizontal = 10.dp),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 1.3.sp
                        )
                    }
                }
            },
        )
    }
}
