package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only Hidden values and drops every other sheet value. Repeated Hidden values are each
 * forwarded.
 */
class HiddenValueCollector(private val downstream: FlowCollector<ModalBottomSheetValue>) :
    FlowCollector<ModalBottomSheetValue> {

    override suspend fun emit(value: ModalBottomSheetValue) {
        if (value == ModalBottomSheetValue.Hidden) downstream.emit(value)
    }
}
