package com.dalrolin.common

/**
 * The app and OS versions a device reports with its token.
 */
data class VersionInfo(val appVersion: Int, val osVersion: Int)
