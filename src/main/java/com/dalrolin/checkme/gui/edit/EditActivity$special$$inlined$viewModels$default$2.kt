package com.dalrolin.checkme.gui.edit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

public class `EditActivity$special$$inlined$viewModels$default$2`(
    private val viewModels: ComponentActivity,
) : () -> ViewModelStore {
    /**
     * Returns the activity's own store, so view models live as long as that store.
     */
    override fun invoke(): ViewModelStore {
        return this.viewModels.viewModelStore
    }
}
