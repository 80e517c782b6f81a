package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps an upstream flow so that each collector receives only Hidden values, filtering once per
 * collection.
 */
class HiddenValueFlow(private val upstream: Flow<ModalBottomSheetValue>) : Flow<ModalBottomSheetValue> {

    override suspend fun collect(collector: FlowCollector<ModalBottomSheetValue>) {
        upstream.collect(HiddenValueCollector(collector))
    }
}
