package com.dalrolin.checkme.firebase.dependencies

import io.reactivex.rxjava3.core.Observable

/**
 * The keys of OUTPUT that the current requests ask for, one set per request.
 */
interface RequestKeyStore<REQUEST, OUTPUT> {

    /**
     * Emits every time the requests change, with the keys each request needs.
     */
    val requestedOutputKeysObservable: Observable<Collection<Set<OUTPUT>>>
}
