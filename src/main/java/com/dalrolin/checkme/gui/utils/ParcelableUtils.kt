/*
 * Reads typed Parcelable and Serializable values from intents and bundles. From API 33 (TIRAMISU)
 * on, it uses the class-checked getters; below that, the deprecated untyped ones.
 */
package com.dalrolin.checkme.gui.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Reads a Parcelable extra of the given type; the typed form is used where the platform has it.
 */
inline fun <reified T : Parcelable> Intent.getParcelableExtraSafe(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        /**
         * The reified T supplies the class that the typed getter checks against.
         */
        getParcelableExtra(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelableExtra(key)

inline fun <reified T : Parcelable> Bundle.getParcelableSafe(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelable(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelable(key)

/**
 * On older platforms the untyped result is cast to T. Because T is reified, a value of another
 * type throws ClassCastException.
 */
inline fun <reified T : Serializable> Bundle.getSerializableSafe(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getSerializable(key, T::class.java)
    else
        @Suppress("DEPRECATION") getSerializable(key) as T?
