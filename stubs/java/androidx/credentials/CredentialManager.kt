/*
 * Stand-in for androidx.credentials' Credential Manager: answers from the credentials on the device,
 * which a run sets (each with whether it already authorized this app; none by default). A request
 * gets the first credential its first answerable option allows; after a sign-out nothing is picked
 * automatically until a sign-in that is not automatic.
 */
package androidx.credentials

import android.content.Context
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        for (option in request.options) {
            if (option.autoSelect && signedOut) continue
            val credential = accounts.entries.firstOrNull { it.value || !option.onlyAuthorized }?.key ?: continue
            if (!option.autoSelect) signedOut = false
            return GetCredentialResponse(credential)
        }
        throw GetCredentialException("No credentials available")
    }

    @Suppress("RedundantSuspendModifier")
    suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
        signedOut = true
    }

    companion object {
        /** The device's credentials, in order, each with whether it already authorized this app. */
        @JvmField val accounts = LinkedHashMap<Credential, Boolean>()
        /** Set by a sign-out: no automatic pick until a sign-in that is not automatic. */
        @JvmField @Volatile var signedOut = false

        @JvmStatic fun create(context: Context) = CredentialManager()
    }
}
