package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters an upstream sheet-value flow down to Hidden values, with a fresh filter for each
 * collection.
 */
class ScheduleHiddenValueFlow(private val upstream: Flow<ModalBottomSheetValue>) : Flow<ModalBottomSheetValue> {

    override suspend fun collect(collector: FlowCollector<ModalBottomSheetValue>) {
        upstream.collect(ScheduleHiddenValueCollector(collector))
    }
}
