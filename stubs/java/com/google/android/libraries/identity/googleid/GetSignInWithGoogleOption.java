/* Stand-in for Google's sign-in button option: the user picks any Google account. */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption() {
        super(false, false);
    }

    public static class Builder {
        /** The app's server id; the stand-in has no server to check it against. */
        public Builder(String serverClientId) {
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption();
        }
    }
}
