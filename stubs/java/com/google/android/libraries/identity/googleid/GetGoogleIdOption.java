/* Stand-in for Google's ID option: any Google account, or only those that already authorized this app. */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private GetGoogleIdOption(Builder b) {
        super(b.filterByAuthorizedAccounts, b.autoSelectEnabled);
    }

    public static class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private boolean autoSelectEnabled;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            filterByAuthorizedAccounts = filter;
            return this;
        }

        /** The app's server id; the stand-in has no server to check it against. */
        public Builder setServerClientId(String id) {
            return this;
        }

        public Builder setAutoSelectEnabled(boolean enabled) {
            autoSelectEnabled = enabled;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}
