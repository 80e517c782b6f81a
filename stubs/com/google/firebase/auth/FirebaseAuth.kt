/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service no registry
 * here serves. It keeps one user signed in on this device, in the shared preferences
 * "firebase_auth": until an account signs in, the local user, whose name and email are the
 * settings "name" and "email" there. signInWithCredential signs in the Google account whose ID
 * token the credential carries: its subject, name and email are read from the token's payload.
 * The auth state listeners are told of the user when they are added and after each sign-in.
 */
package com.google.firebase.auth

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject

class FirebaseAuth private constructor(private val context: Context) {

    companion object {

        private const val KEY_UID = "uid"
        private const val KEY_NAME = "name"
        private const val KEY_EMAIL = "email"

        private var instance: FirebaseAuth? = null

        // one a FirebaseApp, as Firebase gives it
        @JvmStatic
        fun getInstance() = FirebaseApp.getInstance().applicationContext.let { context ->
            instance?.takeIf { it.context === context } ?: FirebaseAuth(context).also { instance = it }
        }
    }

    private val sharedPreferences = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE)

    private val authStateListeners = mutableListOf<AuthStateListener>()

    // told of the user at once, and again each time another one signs in
    fun addAuthStateListener(listener: AuthStateListener) {
        authStateListeners += listener
        listener.onAuthStateChanged(this)
    }

    /**
     * Never null here: without a sign-in it is the local user; Firebase gives null.
     */
    val currentUser
        get() = FirebaseUser(
            sharedPreferences.getString(KEY_UID, null) ?: "local",
            sharedPreferences.getString(KEY_NAME, null) ?: "Local user",
            sharedPreferences.getString(KEY_EMAIL, null) ?: "local.user@localhost",
        )

    /**
     * Completes at once and does not verify the token; Firebase verifies it asynchronously.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        val payload = credential.idToken!!.split('.')[1]
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP)))

        sharedPreferences.edit()
            .putString(KEY_UID, claims.getString("sub"))
            .putString(KEY_NAME, claims.getString("name"))
            .putString(KEY_EMAIL, claims.getString("email"))
            .apply()
        authStateListeners.forEach { it.onAuthStateChanged(this) }

        Tasks.forResult(AuthResult(currentUser))
    } catch (exception: Exception) {
        Tasks.forException(exception)
    }

    fun interface AuthStateListener {

        fun onAuthStateChanged(auth: FirebaseAuth)
    }
}

class FirebaseUser(val uid: String, val displayName: String?, val email: String?)

class AuthResult(val user: FirebaseUser?)

class AuthCredential(val idToken: String?)

object GoogleAuthProvider {

    @JvmStatic
    fun getCredential(idToken: String?, @Suppress("UNUSED_PARAMETER") accessToken: String?) = AuthCredential(idToken)
}
