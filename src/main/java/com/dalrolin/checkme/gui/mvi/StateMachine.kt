/*
 * Keeps an Rx state machine that holds the current state, turns view actions into new states and
 * one-shot view events, and can also step to a new state on its own. Both update paths push into
 * the same state relay, and both feed the same event relay. Every subscription made here is added
 * to the caller's composite disposable, so disposing it stops the machine.
 */
package com.dalrolin.checkme.gui.mvi

import com.jakewharton.rxrelay3.BehaviorRelay
import com.dalrolin.checkme.utils.viewmodelrelays.EventRelay

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.addTo

/**
 * processViewAction maps the current state and an action to a next state and an optional event.
 * getNextStateSingle produces a state change that is started for each distinct state.
 */
class StateMachine<State : Any, ViewAction : Any, ViewEvent : Any>(
        initialState: State,
        val compositeDisposable: CompositeDisposable,
        processViewAction: (State, ViewAction) -> Pair<State, Maybe<ViewEvent>>,
        getNextStateSingle: (State) -> Single<Pair<State, ViewEvent?>>,
) {

    /**
     * A BehaviorRelay replays its latest value, so new subscribers and the state getter see the
     * current state at once.
     */
    private val stateRelay: BehaviorRelay<State> = BehaviorRelay.createDefault(initialState)
    val stateObservable: Observable<State> = stateRelay

    private val viewActionRelay = EventRelay<ViewAction>()
    val viewActionConsumer: Consumer<ViewAction> = viewActionRelay

    private val viewEventRelay = EventRelay<ViewEvent>()
    val viewEventObservable: Observable<ViewEvent> = viewEventRelay

    init {
        // switchMap pairs each action with the newest distinct state. switchMapMaybe drops a
        // still-pending event when the next action's result arrives.
        stateObservable.distinctUntilChanged()
                .switchMap { state ->
                    viewActionRelay.map { viewAction -> Pair(state, viewAction) }
                }
                .map { (state, viewAction) -> processViewAction(state, viewAction) }
                .doOnNext { (state, _) -> stateRelay.accept(state) }
                .switchMapMaybe { (_, viewEventMaybe) -> viewEventMaybe }
                .subscribe(viewEventRelay)
                .addTo(compositeDisposable)

        // switchMapSingle cancels a pending automatic transition once the state changes.
        // flatMapMaybe keeps the emitted events from cancelling each other.
        stateObservable.distinctUntilChanged()
                .switchMapSingle { getNextStateSingle(it) }
                .doOnNext { (state, _) -> stateRelay.accept(state) }
                // a null view event completes empty
                .flatMapMaybe { (_, viewEvent) -> Maybe.fromCallable { viewEvent } }
                .subscribe(viewEventRelay)
                .addTo(compositeDisposable)
    }

    /**
     * Never null here, because the relay is created with an initial value.
     */
    val state get() = stateRelay.value!!
}
