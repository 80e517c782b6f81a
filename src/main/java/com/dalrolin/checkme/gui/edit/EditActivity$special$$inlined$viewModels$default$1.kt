package com.dalrolin.checkme.gui.edit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class `EditActivity$special$$inlined$viewModels$default$1`(
    private val viewModels: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * Supplies the activity's default factory each time the view model is looked up.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return this.viewModels.defaultViewModelProviderFactory
    }
}
