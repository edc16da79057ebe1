package com.h5g.high5casino

import android.content.Context

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.h5g.ugplib.log.Log

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Call initialize first. login checks only context and logout checks only credentialManager. Both
 * are set together.
 */
object GoogleSignInManager {
    var context: Context? = null
    var credentialManager: CredentialManager? = null

    /**
     * This scope is never cancelled, so requests already launched keep running after the caller
     * has moved on.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    external fun cppCallback(success: Boolean, googleUserInfo: HashMap<String, String>)


    fun initialize(context: Context) {
        this.context = context
        this.credentialManager = CredentialManager.create(context)
        Log.d("[GoogleSignInManager]", "initialize: GoogleSignInManager is initialized.")
    }


    @JvmStatic
    fun callLogin(buttonClick: Boolean) {
        login(buttonClick)
    }


    @JvmStatic
    fun callLogout() {
        logout()
    }

    /**
     * Initiates the Google Sign-In process using the Credential Manager API.
     *
     * This function can operate in one of two modes:
     * 1. **Automatic Sign-In:** If `buttonClick` is `false`, it uses `GetGoogleIdOption` with `setAutoSelectEnabled(true)`
     *     to silently log in a user who has previously authorized the app or is eligible for automatic sign-in.
     * 2. **Interactive Sign-In:** If `buttonClick` is `true`, it uses `GetSignInWithGoogleOption` to display the standard
     *     Google Sign-In dialog, guiding the user through account selection or consent.
     *
     * Upon successful retrieval of a credential, it delegates to `handleSignIn`. If any error occurs during
     * the credential retrieval process, it logs the error and calls `handleFailure`.
     *
     * @param buttonClick `true` if the sign-in process was user-initiated (e.g., by tapping a button),
     *                     `false` for an automatic sign-in attempt.
     */
    fun login(buttonClick: Boolean) {
        Log.d("[GoogleSignInManager]", "login called with buttonClick = $buttonClick")

        // Without initialization login returns with no cppCallback at all, so the native side gets
        // neither success nor failure.
        context ?: run {
            Log.e("[GoogleSignInManager]", "login: GoogleSignInManager is not initialized. Call initialize() first.")
            return
        }
        val webClientId = context!!.getString(R.string.web_client_id)

        val request: GetCredentialRequest = if (!buttonClick) {
            // Silent mode offers only accounts that have already authorized this client, and picks
            // one automatically. If none qualifies, getCredential throws and the failure path
            // runs.
            val authorizedAccountsOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setServerClientId(webClientId)
                .setAutoSelectEnabled(true)
                .build()

            GetCredentialRequest.Builder()
                .addCredentialOption(authorizedAccountsOption)
                .build()
        } else {
            val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(webClientId).build()
            GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build()
        }

        coroutineScope.launch {
            try {
                // This suspends on an IO thread. Every outcome reaches native code only through
                // handleSignIn or handleFailure.
                val result = credentialManager!!.getCredential(
                    request = request,
                    context = context!!
                )

                handleSignIn(result)
            } catch (e: GetCredentialException) {
                Log.e("[GoogleSignInManager]", "login: Error during credential retrieval: ${e.message}")
                // Failure is reported 500 ms after the error, while success is reported without
                // delay.
                delay(500)
                handleFailure()
            }
        }
    }

    /**
     * Handles the successful retrieval of a Google ID credential after the user's sign-in attempt.
     *
     * This function is responsible for:
     * 1. Checking if the retrieved credential is a `CustomCredential` of type `TYPE_GOOGLE_ID_TOKEN_CREDENTIAL`.
     * 2. If it is, creating a `GoogleIdTokenCredential` from the `CustomCredential` data.
     * 3. Extracting relevant user information (ID, display name, given name, family name, ID token)
     *    from the `GoogleIdTokenCredential` and storing it in a `HashMap`.
     * 4. Calling the `cppCallback` function with `true` (success) and the `googleUserInfo` map
     *    to report the successful sign-in to the C++ side.
     *
     * If the credential type is not as expected, it logs an error and calls `handleFailure()`.
     *
     * @param result The `GetCredentialResponse` object received from the Credential Manager,
     *               which contains the user's sign-in credential.
     */
    fun handleSignIn(result: GetCredentialResponse) {
        Log.d("[GoogleSignInManager]", "handleSignIn called")

        val credential = result.credential

        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

            // A missing display, given or family name becomes "", so every value is a non-null
            // String. For example, a null familyName is sent as last_name = "".
            val googleUserInfo = hashMapOf(
                "id" to googleIdTokenCredential.id,
                "name" to (googleIdTokenCredential.displayName ?: ""),
                "first_name" to (googleIdTokenCredential.givenName ?: ""),
                "last_name" to (googleIdTokenCredential.familyName ?: ""),
                "token" to googleIdTokenCredential.idToken
            )

            // Subtracting the key builds a new map for the log line, so the token stays out of the
            // log. googleUserInfo itself still carries the token.
            Log.d("[GoogleSignInManager]", "handleSignIn: Google Sign-In successful: ${googleUserInfo - "token"}")
            // The map is handed to native code on s_glView's queue, not on the IO thread.
            High5CasinoRealSlots.s_glView.queueEvent {
                cppCallback(true, googleUserInfo)
            }
        } else {
            Log.e("[GoogleSignInManager]", "handleSignIn: Credential is not of type Google ID!")
            handleFailure()
        }
    }

    /**
     * Handles the failure of the Google Sign-In process.
     *
     * This function is called when any step of the sign-in process fails,
     * such as errors during credential retrieval or when the retrieved
     * credential is not of the expected type (Google ID).
     *
     * It notifies the caller of the sign-in failure by invoking the `cppCallback`
     * function with `false` for success and an empty `HashMap` for user information.
     * This ensures consistent error reporting to the C++ side.
     */
    fun handleFailure() {
        Log.d("[GoogleSignInManager]", "handleFailure called")
        High5CasinoRealSlots.s_glView.queueEvent {
            // Failure is signalled by false and a new empty map, never by null.
            cppCallback(false, HashMap())
        }
    }

    /**
     * Logs out the user by clearing their credential state using the Credential Manager.
     *
     * This function:
     * 1. Checks if the GoogleSignInManager is initialized; if not, it logs an error and returns.
     * 2. Launches a coroutine on the `coroutineScope` to perform the credential clearing operation
     *    in a background thread (Dispatchers.IO).
     * 3. Attempts to clear the credential state using `clearCredentialState`.
     * 4. On success, it logs a confirmation message.
     * 5. If a `ClearCredentialException` occurs, it logs the error for debugging purposes.
     */
    fun logout() {
        Log.d("[GoogleSignInManager]", "logout function called.")

        credentialManager ?: run {
            Log.e("[GoogleSignInManager]", "logout: GoogleSignInManager is not initialized. Call initialize() first.")
            return
        }

        // Clearing happens in the background after logout returns. No callback reports the result,
        // and an error is only logged.
        coroutineScope.launch {
            try {
                val clearRequest = ClearCredentialStateRequest()
                credentialManager!!.clearCredentialState(clearRequest)
                Log.d("[GoogleSignInManager]", "logout: Successfully cleared credential state.")
            } catch (e: ClearCredentialException) {
                Log.e("[GoogleSignInManager]", "logout: Couldn't clear user credentials: ${e.localizedMessage}")
            }
        }
    }
}
