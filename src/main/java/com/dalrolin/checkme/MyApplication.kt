package com.dalrolin.checkme

import android.app.Application
import android.content.Context
import com.dalrolin.checkme.domainmodel.HasInstancesStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.FirebaseApp
import io.paperdb.Paper
import java.io.File

class MyApplication : Application() {

    companion object {

        lateinit var instance: MyApplication
            private set

        val context: Context get() = instance
    }

    lateinit var googleSignInClient: GoogleSignInClient
        private set

    val rxPaparazzoDir get() = File(filesDir, "RxPaparazzo")

    override fun onCreate() {
        super.onCreate()

        instance = this

        Paper.init(this)
        HasInstancesStore.init()
        FirebaseApp.initializeApp(this)

        googleSignInClient = GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build(),
        )
    }
}
