/* Stand-in for UMP's entry, which can't be had here: one consent information for the app, and a form only where the last update found one. */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final ConsentInformation information = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
        if (information.isConsentFormAvailable()) success.onConsentFormLoadSuccess(new ConsentForm(information));
        else failure.onConsentFormLoadFailure(new FormError("No available form"));
    }
}
