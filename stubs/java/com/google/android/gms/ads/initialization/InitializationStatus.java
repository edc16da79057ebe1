/* Stand-in for AdMob's initialization status (see MobileAds); it has no adapters to report. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
