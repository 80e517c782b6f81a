/*
 * Wraps a user's key string so it can be parcelled and serialized.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

@MyParcelize
data class UserKey(val key: String) : Parcelable, Serializable
