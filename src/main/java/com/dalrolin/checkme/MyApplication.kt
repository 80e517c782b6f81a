/*
 * Prepares the process at start: the static instance and context, the stores kept with Paper,
 * Firebase and the Google sign-in client, then starts the signed-in user's domain. The order
 * matters: instance is set first so that code reading MyApplication.context during the later steps
 * finds it, and Paper is initialised before HasInstancesStore.init reads its book. Every auth
 * state change ends the old domain's reads, publishes an empty domain and starts a DomainFactory
 * for the current user and this device's id.
 */
package com.dalrolin.checkme

import android.app.Application
import android.content.Context
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.HasInstancesStore
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.upload.Queue
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.domain.DeviceInfo
import com.dalrolin.common.domain.UserInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.paperdb.Paper
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.util.UUID

class MyApplication : Application() {

    companion object {

        private const val KEY_UUID = "uuid"

        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException, and so
         * does reading context, which returns it.
         */
        lateinit var instance: MyApplication
            private set

        val context: Context get() = instance
    }

    lateinit var googleSignInClient: GoogleSignInClient
        private set

    /**
     * A new File under filesDir on each read; nothing here creates the directory.
     */
    val rxPaparazzoDir get() = File(filesDir, "RxPaparazzo")

    /**
     * Disposing it ends the current domain's open database reads and its start chain.
     */
    private var domainDisposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()

        instance = this

        Paper.init(this)
        HasInstancesStore.init()
        // the queue is read once a process; Robolectric starts the application once a test
        if (!Queue.ready.hasValue()) Queue.init()
        ParentHistory.init()
        FirebaseApp.initializeApp(this)

        googleSignInClient = GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build(),
        )

        // the domain is the signed-in user's: started again when another one signs in
        FirebaseAuth.getInstance().addAuthStateListener { auth ->
            val user = auth.currentUser
            val userInfo = UserInfo(user.email!!, user.displayName!!, user.uid)

            domainDisposable?.dispose()
            // Once the empty wrapper is published, DomainFactory.instance throws until the new
            // domain is published, and the old domain's fix loop stops at its next tick, since it
            // runs only while the relay holds that domain.
            DomainFactory.instanceRelay.accept(NullableWrapper())
            domainDisposable = DomainFactory.start(
                DeviceDbInfo(DeviceInfo(userInfo, null), getUuid()),
                AndroidDatabaseWrapper(FirebaseDatabase.getInstance().reference),
            )
        }
    }

    // this device's id, made on its first start
    private fun getUuid(): String {
        val sharedPreferences = getSharedPreferences("device", Context.MODE_PRIVATE)

        // The first call stores a random UUID; apply updates the in-memory preferences at once, so
        // later calls return the same id.
        return sharedPreferences.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
            sharedPreferences.edit().putString(KEY_UUID, it).apply()
        }
    }
}
