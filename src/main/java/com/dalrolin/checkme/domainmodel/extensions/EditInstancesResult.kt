/*
 * Pairs the undo data from an instance edit with an optional new timestamp.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.undo.UndoData
import com.dalrolin.common.time.TimeStamp

data class EditInstancesResult(val undoData: UndoData, val newTimeStamp: TimeStamp?)
