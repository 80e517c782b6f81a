/*
 * Rx mapper that turns a ComposeState stream into its progressVisible flags.
 */
package com.dalrolin.treeadapter

import io.reactivex.rxjava3.functions.Function

internal object ProgressVisibleMapper : Function<TreeViewAdapter.ComposeState, Boolean> {

    override fun apply(state: TreeViewAdapter.ComposeState) = state.progressVisible
}
