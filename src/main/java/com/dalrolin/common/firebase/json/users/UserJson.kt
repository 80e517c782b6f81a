/*
 * Holds a user record that kotlinx.serialization encodes and decodes and that Android can pass as
 * a Parcelable, with nested per-device entries.
 */
package com.dalrolin.common.firebase.json.users

import android.os.Parcelable
import com.dalrolin.common.utils.MyParcelize
import kotlinx.serialization.Serializable

/**
 * Defaults on every parameter let decoding accept missing fields and give Java callers a
 * no-argument constructor.
 */
@Serializable
@MyParcelize
data class UserJson @JvmOverloads constructor(
    val email: String = "",
    var name: String = "",
    val tokens: Map<String, String?> = mutableMapOf(),
    var photoUrl: String? = null,
    var uid: String? = null,
    val deviceDatas: MutableMap<String, DeviceData> = mutableMapOf(),
) : Parcelable {

    /**
     * Stored as the values of deviceDatas; both version numbers default to 0 when unset.
     */
    @Serializable
    @MyParcelize
    data class DeviceData @JvmOverloads constructor(
        var token: String? = null,
        var appVersion: Int = 0,
        var osVersion: Int = 0,
        var model: String? = null,
    ) : Parcelable
}
