/* Stand-in for Google's ID token credential, a device's Google account as the Credential Manager gives it. */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    public GoogleIdTokenCredential(String id, String idToken, String displayName, String givenName, String familyName) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundle(id, idToken, displayName, givenName, familyName));
    }

    private static Bundle bundle(String id, String idToken, String displayName, String givenName, String familyName) {
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("idToken", idToken);
        b.putString("displayName", displayName);
        b.putString("givenName", givenName);
        b.putString("familyName", familyName);
        return b;
    }

    /**
     * Builds from any bundle without checks, giving null for missing keys; the library's
     * createFrom throws GoogleIdTokenParsingException on data it can't parse.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString("id"), data.getString("idToken"),
                data.getString("displayName"), data.getString("givenName"), data.getString("familyName"));
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getIdToken() {
        return getData().getString("idToken");
    }

    public String getDisplayName() {
        return getData().getString("displayName");
    }

    public String getGivenName() {
        return getData().getString("givenName");
    }

    public String getFamilyName() {
        return getData().getString("familyName");
    }
}
