package com.dalrolin.common.utils

import com.dalrolin.common.time.DateTime

/**
 * What instance comparators sort by.
 */
interface InstanceInfo {

    val instanceDateTime: DateTime

    val ordinal: Ordinal
}
