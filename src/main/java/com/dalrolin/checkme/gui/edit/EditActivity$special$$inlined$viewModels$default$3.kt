package com.dalrolin.checkme.gui.edit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class `EditActivity$special$$inlined$viewModels$default$3`(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val viewModels: ComponentActivity,
) : () -> CreationExtras {
    /**
     * A given extras producer takes precedence; when it is null or yields null, the activity's
     * default creation extras are used.
     */
    override fun invoke(): CreationExtras {
        return (extrasProducer?.invoke() ?: this.viewModels.defaultViewModelCreationExtras)
    }
}
