/*
 * Drives TutorialViewModel's sign-in with a faked Google sign-in result and checks the recorded
 * sequence of state class names and FirebaseAuth's current user. signInResult puts an account
 * built from JSON around an ID token into an Intent, and idToken builds the token from a claims
 * object. A valid token leads through Progress to Success with the claimed name. An unparseable
 * one goes through Error back to Initial, and the current user is still "Local user".
 */
package com.dalrolin.checkme.viewmodels

import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// what Google's sign-in screen gives back for an account with this ID token
fun signInResult(idToken: String): Intent = Intent().putExtra(
    "googleSignInAccount",
    GoogleSignInAccount.zab(JSONObject().put("tokenId", idToken).put("expirationTime", "0").put("grantedScopes", org.json.JSONArray()).put("obfuscatedIdentifier", "42").toString()),
)

/**
 * Builds a three-part, dot-separated token: an empty header and the claims, each
 * Base64url-encoded, plus a literal signature. Only the claims carry data; for example, the header
 * part always comes out as "e30".
 */
fun idToken(claims: JSONObject): String {
    // URL_SAFE, NO_WRAP and NO_PADDING give one-line base64url with no trailing "=".
    val encode = { s: String -> Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }

    return encode("{}") + "." + encode(claims.toString()) + ".signature"
}

@RunWith(RobolectricTestRunner::class)
class TutorialViewModelTest {

    @Test
    fun signInFlowReachesSuccessWithTheAccountsName() {
        val viewModel = TutorialViewModel()
        // test() records every emission from subscription onward, so the leading "Initial" is the
        // state the observable holds when subscribed.
        val states = viewModel.stateObservable.test()

        viewModel.startSignIn()
        viewModel.onSignInStarted()
        viewModel.onActivityResult(
            signInResult(idToken(JSONObject().put("sub", "42").put("name", "Ada Lovelace").put("email", "ada@example.com")))
        )
        // Results posted to the main looper are run before the states are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf("Initial", "StartSignIn", "Progress", "Success"),
            states.values().map { it::class.java.simpleName },
        )
        assertEquals("Ada Lovelace", (states.values().last() as TutorialViewModel.State.Success).displayName)
        // The email comes from the claims carried in the token.
        assertEquals("ada@example.com", FirebaseAuth.getInstance().currentUser.email)
    }

    @Test
    fun refusedCredentialReturnsToInitial() {
        val viewModel = TutorialViewModel()
        val states = viewModel.stateObservable.test()

        viewModel.startSignIn()
        viewModel.onSignInStarted()
        // This string has no three dot-separated parts, so the credential is refused.
        viewModel.onActivityResult(signInResult("not a token"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf("Initial", "StartSignIn", "Progress", "Error", "Initial"),
            states.values().map { it::class.java.simpleName },
        )
        assertEquals("Local user", FirebaseAuth.getInstance().currentUser.displayName)
    }
}
