package com.dalrolin.checkme

import android.content.Context

object VersionCodeManager {

    private const val KEY_VERSION_CODE = "versionCode"

    /**
     * True when this start runs a newer version than the last start did; the current version is
     * recorded on first read.
     */
    val upgraded by lazy {
        val sharedPreferences = MyApplication.context.getSharedPreferences("versionCode", Context.MODE_PRIVATE)

        // -1 means no version was recorded yet, so a first install never counts as upgraded.
        val lastVersionCode = sharedPreferences.getInt(KEY_VERSION_CODE, -1)

        sharedPreferences.edit()
            .putInt(KEY_VERSION_CODE, BuildConfig.VERSION_CODE)
            .apply()

        // For example, last 41 and now 42 gives true; last 42 and now 42, a downgrade, or no
        // record gives false.
        lastVersionCode in 0 until BuildConfig.VERSION_CODE
    }
}
