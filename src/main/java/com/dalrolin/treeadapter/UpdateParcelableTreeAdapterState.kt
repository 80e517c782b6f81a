/*
 * Stores the current parcelable tree adapter state, which may be null, into a copy of the
 * adapter's compose state.
 */
package com.dalrolin.treeadapter

import android.os.Parcelable
import androidx.compose.runtime.State

fun updateParcelableTreeAdapterState(adapter: TreeViewAdapter, parcelableTreeAdapterState: State<Parcelable?>) =
        adapter.updateComposeState { it.copy(parcelableTreeAdapterState = parcelableTreeAdapterState.value) }
