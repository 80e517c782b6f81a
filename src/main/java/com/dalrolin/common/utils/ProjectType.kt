/*
 * Closed set of two singleton project kinds, passable as Serializable or Parcelable.
 */
package com.dalrolin.common.utils

import android.os.Parcelable
import java.io.Serializable

sealed class ProjectType : Serializable, Parcelable {

    @MyParcelize
    object Private : ProjectType()

    @MyParcelize
    object Shared : ProjectType()
}
