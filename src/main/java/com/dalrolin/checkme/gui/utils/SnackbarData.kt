package com.dalrolin.checkme.gui.utils

import com.dalrolin.checkme.gui.base.SnackbarListener
import io.reactivex.rxjava3.core.Completable

/**
 * A snackbar to show, with what its action does.
 */
interface SnackbarData {

    /**
     * Shows the snackbar through the given listener and returns its outcome as a Completable.
     */
    fun show(snackbarListener: SnackbarListener): Completable
}
