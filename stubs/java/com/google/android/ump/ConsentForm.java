/* Stand-in for UMP's consent form (see ConsentInformation): once shown, it is dismissed with consent given. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        information.obtain();
        listener.onConsentFormDismissed(null);
    }
}
