/*
 * Parcelable integer identifier that can be wrapped as a First notification type for
 * DomainListenerManager.
 */
package com.dalrolin.checkme.viewmodels

import android.os.Parcelable
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import kotlinx.parcelize.Parcelize

@Parcelize
data class DataId(val value: Int) : Parcelable {

    fun toFirst() = DomainListenerManager.NotificationType.First(this)
}
