package com.dalrolin.checkme.gui.edit

import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes through only Hidden values, so downstream reacts just to the sheet closing.
 */
class ScheduleHiddenValueCollector(private val downstream: FlowCollector<ModalBottomSheetValue>) :

    FlowCollector<ModalBottomSheetValue> {

    override suspend fun emit(value: ModalBottomSheetValue) {
        if (value == ModalBottomSheetValue.Hidden) downstream.emit(value)
    }
}
