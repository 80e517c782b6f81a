/*
 * Exposes an optional end moment, null when none is set.
 */
package com.dalrolin.common.utils

import com.dalrolin.common.time.ExactTimeStamp

interface Endable {

    val endExactTimeStamp: ExactTimeStamp?
}
