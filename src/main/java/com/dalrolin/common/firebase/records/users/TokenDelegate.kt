/*
 * Writes this device's token, app and OS versions and model into a user's JSON, and queues the
 * same value at the matching path through addValue.
 */
package com.dalrolin.common.firebase.records.users

import android.os.Build
import com.dalrolin.common.VersionInfo
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.firebase.json.users.UserJson

/**
 * Keeps this device's token and versions in the user's deviceDatas, under the device's uuid.
 */
class TokenDelegate(private val path: String, private val userJson: UserJson, private val addValue: (String, Any?) -> Unit) {

    fun setToken(deviceDbInfo: DeviceDbInfo, versionInfo: VersionInfo) {
        val deviceData = UserJson.DeviceData(deviceDbInfo.token, versionInfo.appVersion, versionInfo.osVersion, Build.MODEL)

        // The in-memory map and the queued write get the same value, which keeps them in step; a
        // repeat uuid replaces its earlier entry.
        userJson.deviceDatas[deviceDbInfo.uuid] = deviceData
        addValue("$path/deviceDatas/${deviceDbInfo.uuid}", deviceData)
    }
}
