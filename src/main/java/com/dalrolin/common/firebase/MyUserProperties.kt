package com.dalrolin.common.firebase

import com.dalrolin.common.VersionInfo
import com.dalrolin.common.domain.DeviceDbInfo

/**
 * What the signed-in user's record lets the app change.
 */
interface MyUserProperties {

    /**
     * Mutable: setting it changes the user's record.
     */
    var photoUrl: String?

    fun setToken(deviceDbInfo: DeviceDbInfo, versionInfo: VersionInfo)
}
