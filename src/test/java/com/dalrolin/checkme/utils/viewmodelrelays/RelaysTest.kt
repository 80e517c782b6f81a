/*
 * Checks the two view-model relays. EventRelay buffers values until an observer subscribes, then
 * delivers them in order. StateRelay gives a new observer only its latest value. Each allows one
 * observer at a time: a second subscriber gets SingleObserverException, and a new observer is
 * accepted once the first disposes.
 */
package com.dalrolin.checkme.utils.viewmodelrelays

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelaysTest {

    @Test
    fun eventRelayQueuesUntilItsSingleObserver() {
        val relay = EventRelay<Int>()
        relay.accept(1)
        relay.accept(2)

        val first = relay.test()
        relay.accept(3)
        first.assertValues(1, 2, 3)

        // A second subscriber while the first is attached is refused with an error.
        relay.test().assertError(SingleObserverException::class.java)

        first.dispose()
        relay.accept(4)
        // Only 4 arrives: 1 to 3 were already delivered to the disposed observer.
        relay.test().assertValues(4)
    }

    @Test
    fun stateRelayReplaysOnlyTheLatestValue() {
        val relay = StateRelay<String>()
        relay.accept("a")
        relay.accept("b")

        val first = relay.test()
        first.assertValues("b")
        // The single-observer rule holds here as well.
        relay.test().assertError(SingleObserverException::class.java)

        first.dispose()
        assertTrue(!relay.hasObservers())
        // After the observer leaves, the latest value is still kept and replayed to the next one.
        assertEquals(listOf("b"), relay.test().values())
    }
}
