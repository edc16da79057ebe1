/*
 * Signs in to Firebase with a custom token passed from native code and signs out on request.
 * initialize must run first to store the auth instance and activity. The native layer learns the
 * sign-in result through signInCallback, with the uid on success or the error message (empty if
 * there is none) on failure. Sign-out reports nothing back.
 */
package com.h5g.high5casino

import android.app.Activity

import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.h5g.ugplib.log.Log

object FirebaseAuthentication {
    /**
     * Stays null until initialize runs. Both entry points then log an error and return, so native
     * code gets no callback.
     */
    private var auth: FirebaseAuth? = null
    private lateinit var activity: Activity

    @JvmStatic
    private external fun signInCallback(success: Boolean, contextStr: String)

    fun initialize(activity: Activity) {
        auth = Firebase.auth
        FirebaseAuthentication.activity = activity
        Log.d("FirebaseAuthentication", "initialize")
    }

    @JvmStatic
    fun callSignInWithToken(token: String) {
        signInWithToken(token)
    }

    @JvmStatic
    fun callSignOut() {
        signOut()
    }

    private fun signInWithToken(customToken: String) {
        Log.d("FirebaseAuthentication::signInWithToken", "customToken length: ${customToken.length}")
        if (auth == null) {
            Log.e("FirebaseAuthentication", "Firebase Authentication not initialized")
            return
        }

        // The listener is scoped to the activity, so it is removed if the activity stops before
        // the task completes.
        auth!!.signInWithCustomToken(customToken)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    val uid = auth!!.currentUser!!.uid
                    handleSignInResult(true, uid)
                } else {
                    val context = task.exception?.localizedMessage ?: ""
                    handleSignInResult(false, context)
                }
            }
    }

    private fun handleSignInResult(success: Boolean, context: String) {
        Log.d("FirebaseAuthentication::handleSignInResult", "success: $success, context: $context")
        // queueEvent runs signInCallback on the GL view's render thread rather than the main
        // thread that calls this method.
        High5CasinoRealSlots.s_glView.queueEvent {
            signInCallback(success, context)
        }
    }

    private fun signOut() {
        Log.d("FirebaseAuthentication", "signOut")
        if (auth == null) {
            Log.e("FirebaseAuthentication", "Firebase Authentication not initialized")
            return
        }
        auth!!.signOut()
    }
}
