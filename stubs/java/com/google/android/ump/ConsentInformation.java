/* Stand-in for UMP's consent information, which can't be had here: an update finds the consent status and form that a run sets. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    // Settings that a run sets: what an update finds, or the error it fails with.
    public static int foundStatus = ConsentStatus.NOT_REQUIRED;
    public static boolean formAvailable;
    public static String updateError;

    private int status = ConsentStatus.UNKNOWN;
    private boolean hasForm;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        if (updateError != null) {
            failure.onConsentInfoUpdateFailure(new FormError(updateError));
            return;
        }
        if (status != ConsentStatus.OBTAINED || foundStatus == ConsentStatus.NOT_REQUIRED) status = foundStatus;
        hasForm = formAvailable;
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return hasForm;
    }

    public boolean canRequestAds() {
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        status = ConsentStatus.UNKNOWN;
        hasForm = false;
    }

    void obtain() {
        status = ConsentStatus.OBTAINED;
    }
}
