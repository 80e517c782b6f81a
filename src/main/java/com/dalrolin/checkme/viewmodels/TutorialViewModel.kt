/*
 * Runs Google sign-in, then Firebase sign-in, as a small state machine kept in a BehaviorRelay.
 * Calls must come in order: startSignIn, then onSignInStarted, then onActivityResult with the
 * returned intent, which turns the Google ID token into a Firebase credential. The current State
 * object decides each move and throws IllegalStateException for moves it does not allow. Every
 * failure emits Error and then Initial, so observers see the error and sign-in can start again.
 */
package com.dalrolin.checkme.viewmodels

import android.content.Intent

import androidx.lifecycle.ViewModel

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.jakewharton.rxrelay3.BehaviorRelay
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.MyCrashlytics

import io.reactivex.rxjava3.core.Observable

class TutorialViewModel : ViewModel() {

    /**
     * Each state overrides only the moves it allows; the base methods throw with the state's class
     * name, so startSignIn from Success or Error throws.
     */
    sealed class State {

        object Initial : State() {

            override fun startSignIn() = StartSignIn
        }

        open fun startSignIn(): State = throw IllegalStateException(this::class.java.simpleName)

        object StartSignIn : State() {

            override fun onSignInStarted() = Progress
        }

        open fun onSignInStarted(): State = throw IllegalStateException(this::class.java.simpleName)

        object Progress : State() {

            // Returning the same object means a repeated request during sign-in changes nothing,
            // and distinctUntilChanged drops the repeat.
            override fun startSignIn() = this
        }

        class Success(val displayName: String) : State()
        object Error : State()
    }

    private class GoogleSignInException(message: String) : Exception(message)

    /**
     * Starting from Initial means value is never null, which the state getter relies on.
     */
    private val stateRelay = BehaviorRelay.createDefault<State>(State.Initial)
    val stateObservable: Observable<State> = stateRelay.distinctUntilChanged()

    private val state: State
        get() = stateRelay.value!!

    private fun setState(state: State) = stateRelay.accept(state)

    fun startSignIn() = setState(state.startSignIn())

    /**
     * Valid only from StartSignIn, which moves to Progress.
     */
    fun onSignInStarted() = setState(state.onSignInStarted())

    fun onActivityResult(data: Intent?) {
        val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data!!)!!
        if (result.isSuccess) {
            val account = result.signInAccount

            // The second argument is the access token, which is left null, so only the Google ID
            // token is used.
            val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)

            FirebaseAuth.getInstance()
                    .signInWithCredential(credential)
                    .addOnCompleteListener {
                        if (it.isSuccessful)
                            stateRelay.accept(State.Success(it.result!!.user!!.displayName!!))
                        else {
                            MyCrashlytics.logException(it.exception!!)

                            // Firebase rejected the token, so the Google session is ended as well.
                            MyApplication.instance.googleSignInClient.signOut()

                            // Error and Initial are different objects, so both pass
                            // distinctUntilChanged, and Initial allows startSignIn again.
                            stateRelay.accept(State.Error)
                            stateRelay.accept(State.Initial)
                        }
                    }
        } else {
            // Google sign-in itself failed or was cancelled, so the state resets the same way as a
            // Firebase failure.
            stateRelay.accept(State.Error)
            stateRelay.accept(State.Initial)

            // status codes that are expected and not worth reporting
            if (result.status.statusCode !in listOf(
                            CommonStatusCodes.CANCELED,
                            GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                            GoogleSignInStatusCodes.SIGN_IN_FAILED
                    )
            )
                // Any other status code is reported with the full status text.
                MyCrashlytics.logException(GoogleSignInException("isSuccess: ${result.isSuccess}, status: ${result.status}"))
        }
    }
}
