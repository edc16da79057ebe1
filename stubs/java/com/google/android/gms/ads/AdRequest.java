/* Stand-in for AdMob's ad request, which can't be had here; it carries no extras. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
