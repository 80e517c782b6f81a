/*
 * Replacement of Firebase's FirebaseApp (com.google.firebase), which no registry here serves:
 * written from its callers, it holds the application context that the other replacements in
 * com.google.firebase keep their settings and data under.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {

        private var instance: FirebaseApp? = null

        /**
         * Replaces any earlier app; Firebase returns the existing one.
         */
        @JvmStatic
        fun initializeApp(context: Context) = FirebaseApp(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance() = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
