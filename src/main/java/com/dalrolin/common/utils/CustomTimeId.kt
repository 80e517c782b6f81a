/*
 * Parcelable, serializable string id whose toString returns only the wrapped value.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

@MyParcelize
data class CustomTimeId(val value: String) : Parcelable, Serializable {

    override fun toString(): String {
        return value
    }
}
