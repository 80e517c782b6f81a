/*
 * Checks that DateTimePair comes back equal after toJson and fromJson, both with a plain hour and
 * minute and with a custom time keyed by user and id.
 */
package com.dalrolin.common.time

import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.UserKey
import org.junit.Assert.assertEquals
import org.junit.Test

class DateTimePairTest {

    @Test
    fun jsonRoundTripKeepsPlainAndCustomTimes() {
        // The plain case uses a leap day and a one-digit hour and minute.
        listOf(
            DateTimePair(Date(2024, 2, 29), HourMinute(7, 5)),
            DateTimePair(Date(2024, 12, 1), TimePair(CustomTimeKey(UserKey("user"), CustomTimeId("lunch")))),
        ).forEach { assertEquals(it, DateTimePair.fromJson(it.toJson())) }
    }
}
